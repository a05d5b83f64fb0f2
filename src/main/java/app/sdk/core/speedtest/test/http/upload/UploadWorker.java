/*
 * Runs one upload thread of an upload test. It waits with the other workers at the test's start
 * barrier, then calls the uploader again and again while the test is running, passing it the test
 * and the shared result.
 */
package app.sdk.core.speedtest.test.http.upload;

import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult;

import java.io.IOException;
import java.util.concurrent.BrokenBarrierException;

import app.sdk.core.speedtest.test.http.Uploader;

/** One upload thread: waits for the others at the test's start barrier, then uploads until the test stops or a request fails. */
public final class UploadWorker implements Runnable {
    private final UploadTest test;
    private final Uploader uploader;
    private final SpeedMeasurementResult result;

    public UploadWorker(UploadTest test, Uploader uploader, SpeedMeasurementResult result) {
        this.test = test;
        this.uploader = uploader;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            // Every worker blocks here, so uploads start together.
            test.startBarrier.await();
        } catch (InterruptedException | BrokenBarrierException e) {
            // If the wait is interrupted or the barrier breaks, this worker ends without
            // uploading.
            return;
        }
        try {
            // isRunning is checked again between uploads, so a stop takes effect once the current
            // upload returns.
            while (test.isRunning()) {
                uploader.upload(test, result);
            }
        } catch (IOException e) {
            // The first I/O failure ends this worker; the flag and the log entry are left for the
            // test to act on.
            test.hasError = true;
            test.testLogger.logEvent("UPLOAD_ERROR", e.toString(), null);
        }
    }
}
