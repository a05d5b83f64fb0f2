/*
 * Concrete plain-HTTP uploader that adds nothing to Uploader; the time-query subclass extends it.
 */
package app.sdk.core.speedtest.test.http.upload;

import app.sdk.core.speedtest.server.Endpoint;
import app.sdk.core.speedtest.test.http.Uploader;

/** Uploads over plain HTTP. */
public class HttpUploader extends Uploader {
    public HttpUploader(Endpoint endpoint) {
        super(endpoint);
    }
}
