/*
 * Pairs a measurement created from its class with run details: the routine name, whether to save,
 * the start time and the mode.
 */
package app.measurements;

import com.raltatia.datacollection.measurements.MeasurementManager.MeasurementClass;

import sdk.collection.core.measurements.BaseMeasurement;

/**
 * One run of a routine's measurement: the measurement, and whether its result is saved.
 */
public class MeasurementInstruction {

  /**
   * This is null for a ConfiguredInstruction and may be changed afterwards.
   */
  public String routineName;
  /** Null when the class has no measurement here. */
  public final BaseMeasurement measurement;
  public final boolean save;
  /** When the instruction last started to run; -1 before. */
  public long timestamp = -1L;
  /** "manual" for a test the user started; a routine's runs are automatic. */
  public String mode = "auto";

  public MeasurementInstruction(String routineName, MeasurementClass measurementClass, boolean save) {
    this.routineName = routineName;
    // create() is called once, in the constructor.
    this.measurement = measurementClass == null ? null : measurementClass.create();
    this.save = save;
  }
}
