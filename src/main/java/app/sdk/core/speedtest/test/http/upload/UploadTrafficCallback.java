/*
 * Handles each OS traffic sample from TrafficMonitor. It stores the byte total in the test result
 * and hands the result's time and speed lists to the sampler. It then takes the duration from the
 * newest time and logs an OS_TRAFFIC event with the bytes.
 */
package app.sdk.core.speedtest.test.http.upload;

import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult;

import java.util.Collections;

import sdk.collection.speed.engine.impl.tests.sampling.Sampler;

/** Takes the OS's count of the bytes sent into the upload test's result as a sample, and logs it. */
public final class UploadTrafficCallback {
    private final UploadTest test;
    private final TestLogger logger;

    public UploadTrafficCallback(UploadTest test, TestLogger logger) {
        this.test = test;
        this.logger = logger;
    }

    public void onTraffic(long bytes, Sampler sampler) {
        final SpeedMeasurementResult result = test.testResult;
        result.osTrafficBytes = bytes;
        sampler.sample(bytes, result.osTrafficTimes, result.osTrafficSpeeds);
        // Relies on osTrafficTimes holding at least one entry after sampling; the last entry
        // becomes the duration.
        result.osTrafficDuration = result.osTrafficTimes.get(result.osTrafficTimes.size() - 1);
        logger.logEvent("OS_TRAFFIC", null, Collections.singletonMap("bytes", bytes));
    }
}
