package com.raltatia.datacollection.measurements;

import app.measurements.MeasurementInstruction;
import app.util.ConnectionType;

import com.raltatia.datacollection.measurements.MeasurementManager.MeasurementClass;
import com.raltatia.datacollection.measurements.invariable.Installation;
import com.raltatia.datacollection.measurements.invariable.Installation.Invariant;
import com.raltatia.datacollection.measurements.invariable.SemiVariable.SaveableField;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.collection.core.measurements.BaseMeasurement;
import sdk.collection.speed.engine.impl.tests.result.MeasurementResult;

/**
 * The CORE measurement: the installation's invariant and semi-variable values when it runs.
 */
public class CoreMeasurement extends BaseMeasurement {

  private JSONObject values;

  @Override
  public MeasurementClass getType() {
    return MeasurementClass.CORE;
  }

  @Override
  public void perform(MeasurementInstruction instruction) {
    values = new JSONObject();
    try {
      for (Invariant invariant : Invariant.values()) {
        values.put(invariant.getName().toLowerCase(), Installation.getInstance().getValue(invariant));
      }
      for (SaveableField field : SaveableField.values()) {
        values.put(field.getName().toLowerCase(), ConnectionType.getSavedValue(field));
      }
    } catch (JSONException ignored) {
    }
    notifyFinished();
  }

  @Override
  public MeasurementResult retrieveResult() {
    return () -> values;
  }
}
