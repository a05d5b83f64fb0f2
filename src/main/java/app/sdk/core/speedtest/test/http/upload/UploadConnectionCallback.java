/*
 * Turns a ConnectionMonitor change into an event named CONNECTION_ plus the change, such as
 * CONNECTION_LOST, with no message and a fresh getEventData snapshot.
 */
package app.sdk.core.speedtest.test.http.upload;

/** Logs each network change during an upload test, with the test's state. */
public final class UploadConnectionCallback {
    private final UploadTest test;
    private final TestLogger logger;

    public UploadConnectionCallback(UploadTest test, TestLogger logger) {
        this.test = test;
        this.logger = logger;
    }

    public void onConnectionChanged(String change) {
        logger.logEvent("CONNECTION_" + change, null, test.getEventData());
    }
}
