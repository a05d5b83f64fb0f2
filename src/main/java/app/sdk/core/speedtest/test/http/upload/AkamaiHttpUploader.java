/*
 * Plain-HTTP uploader that reports a fixed CDN label instead of the endpoint's name. Its target is
 * the base URL plus "?time=" and serverTime, so serverTime 42 adds ?time=42.
 */
package app.sdk.core.speedtest.test.http.upload;

import app.sdk.core.speedtest.server.Endpoint;

/** Uploads to an Akamai server; its target carries the server's time (seconds), which it asks for. */
public class AkamaiHttpUploader extends HttpUploader {
    private final long serverTime;

    public AkamaiHttpUploader(Endpoint endpoint, long serverTime) {
        super(endpoint);
        this.serverTime = serverTime;
    }

    @Override
    public String getCdnName() {
        return "akamai";
    }

    @Override
    public String getUploadTarget() {
        return super.getUploadTarget() + "?time=" + serverTime;
    }
}
