/*
 * Single-method interface that reports the time a speed test needs.
 */
package sdk.collection.core.measurements.callbacks;

/** A measurement that runs a speed test, and the time (ms) it asks for. */
public interface SpeedTestHost {
    int getTimeRequired();
}
