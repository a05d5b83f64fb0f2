package app.sdk.core.speedtest.test.http.upload;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.sdk.core.speedtest.server.Endpoint;
import app.sdk.core.speedtest.test.http.Uploader;

/** Uploads over HTTPS; the upload job picks it for an https URL. */
public class HttpsUploader extends Uploader {
    public HttpsUploader(Endpoint endpoint) {
        super(endpoint);
    }

    @Override
    protected HttpURLConnection open(URL url) throws IOException {
        return (HttpsURLConnection) url.openConnection();
    }
}
