package app.measurements;

import app.tests.TestConfig;

import com.raltatia.datacollection.measurements.MeasurementManager.MeasurementClass;

/**
 * An instruction for the measurement of the selected test, with that test's config.
 */
public class ConfiguredInstruction extends MeasurementInstruction {

  public final TestConfig testConfig;

  public ConfiguredInstruction(MeasurementClass measurementClass, boolean save, TestConfig testConfig) {
    super(null, measurementClass, save);
    this.testConfig = testConfig;
  }
}
