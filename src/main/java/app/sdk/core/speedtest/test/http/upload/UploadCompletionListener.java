/*
 * The order matters: stopMonitoring clears running and unregisters the network callback before
 * cleanup joins the threads and reports once.
 */
package app.sdk.core.speedtest.test.http.upload;

/** Ends an upload test once its transfer is over. */
public final class UploadCompletionListener {
    private final UploadTest test;

    public UploadCompletionListener(UploadTest test) {
        this.test = test;
    }

    public void onComplete() {
        test.stopMonitoring();
        test.cleanup();
    }
}
