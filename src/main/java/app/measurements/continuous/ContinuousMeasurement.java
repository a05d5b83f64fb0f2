/*
 * Lets a measurement name the monitors it needs running.
 */
package app.measurements.continuous;

import java.util.List;

import telephony.monitor.Monitor;

/**
 * A measurement that reads what its monitors keep: they run while its routine is not interrupted.
 */
public interface ContinuousMeasurement {

  List<Monitor> getRequiredListeners();
}
