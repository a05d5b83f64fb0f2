/*
 * A continuous measurement. On each perform it builds a fresh JSON object from the installation's
 * invariants, the saved semi-variable fields, and the latest service state and signal level held
 * in the telephony stores, then signals that it has finished. Its required listeners are the two
 * monitors that feed those stores. retrieveResult hands out a view that reads whatever object the
 * last perform built.
 */
package com.raltatia.datacollection.measurements;

import android.telephony.ServiceState;

import app.measurements.MeasurementInstruction;
import app.measurements.continuous.ContinuousMeasurement;
import app.util.CurrentSdkUtils;

import com.raltatia.datacollection.measurements.MeasurementManager.MeasurementClass;
import com.raltatia.datacollection.measurements.base.SignalStrengthMeasurementResult;
import com.raltatia.datacollection.measurements.invariable.Installation;
import com.raltatia.datacollection.measurements.invariable.Installation.Invariant;
import com.raltatia.datacollection.measurements.invariable.SemiVariable.SaveableField;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import sdk.collection.core.measurements.BaseMeasurement;
import sdk.collection.core.measurements.telephony.ServiceStateStore;
import sdk.collection.core.measurements.telephony.SignalStrengthStore;
import sdk.collection.speed.engine.impl.tests.result.MeasurementResult;
import telephony.monitor.Monitor;
import telephony.monitor.ServiceStateMonitor;
import telephony.monitor.SignalStrengthMonitor;

/**
 * The CORE measurement: the installation's invariant and semi-variable values when it runs, and the
 * last service state and signal level that its telephony monitors kept.
 */
public class CoreMeasurement extends BaseMeasurement implements ContinuousMeasurement {

  /**
   * Replaced whole by each perform; null until the first one.
   */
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
        // Keys are the lowercase enum names, for example DEVICE_ID_TIME becomes "device_id_time";
        // putting a null value removes the key, so missing values are simply absent.
        values.put(invariant.getName().toLowerCase(), Installation.getInstance().getValue(invariant));
      }
      for (SaveableField field : SaveableField.values()) {
        values.put(field.getName().toLowerCase(), CurrentSdkUtils.getSavedValue(field));
      }
      // Read once into a local because the store may be replaced from another thread between the
      // check and the use.
      final ServiceState serviceState = ServiceStateStore.lastState;
      if (serviceState != null) {
        values.put("service_state", serviceState.getState());
      }
      final SignalStrengthMeasurementResult signal = SignalStrengthStore.lastResult;
      if (signal != null && signal.signalStrength != null) {
        // getLevel gives a coarse level from 0 to 4 rather than a raw strength.
        values.put("signal_level", signal.signalStrength.getLevel());
      }
    } catch (JSONException ignored) {
    }
    // Reached even after a JSON error, which keeps only the keys put before it.
    notifyFinished();
  }

  @Override
  public List<Monitor> getRequiredListeners() {
    return Arrays.asList(ServiceStateMonitor.ServiceStateMonitorHolder.INSTANCE,
        SignalStrengthMonitor.SignalStrengthMonitorHolder.INSTANCE);
  }

  @Override
  public MeasurementResult retrieveResult() {
    // The lambda reads the field when it is called, not now, so a later perform changes what this
    // result returns.
    return () -> values;
  }
}
