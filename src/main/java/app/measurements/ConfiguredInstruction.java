/*
 * Builds an instruction that belongs to no routine: the routine name is null, and the measurement
 * comes from the given class.
 */
package app.measurements;

import app.tests.TestConfig;

import com.raltatia.datacollection.measurements.MeasurementManager.MeasurementClass;

/**
 * An instruction for the measurement of the selected test; the test's config is handed in but not kept.
 */
public class ConfiguredInstruction extends MeasurementInstruction {

  public ConfiguredInstruction(MeasurementClass measurementClass, boolean save, TestConfig testConfig) {
    super(null, measurementClass, save);
  }
}
