/*
 * Listener whose onComplete() runs from SpeedTestMeasurement.stopAll() when a run ends.
 */
package speedtest.callback;

public interface SpeedTestStepListener {
    void onComplete();
}
