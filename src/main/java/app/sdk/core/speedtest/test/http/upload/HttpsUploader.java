/*
 * Concrete uploader that adds nothing to Uploader; its time-query HTTPS subclass extends it, so
 * the type marks the scheme.
 */
package app.sdk.core.speedtest.test.http.upload;

import app.sdk.core.speedtest.server.Endpoint;
import app.sdk.core.speedtest.test.http.Uploader;

/** Uploads over HTTPS (the base opens an https URL as such); the upload job picks it for an https URL. */
public class HttpsUploader extends Uploader {
    public HttpsUploader(Endpoint endpoint) {
        super(endpoint);
    }
}
