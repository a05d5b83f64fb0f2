/*
 * Receives the shared result together with each state the speed measurement reports on a stage
 * change, completion or failure.
 */
package speedtest.callback;

import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult;

public interface SpeedTestResultListener {
    void onStateChanged(SpeedMeasurementResult speedMeasurementResult, SpeedTestState speedTestState);
}
