package app.sdk.core.speedtest.test.http;

import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.sdk.core.speedtest.server.Endpoint;
import app.sdk.core.speedtest.test.http.upload.UploadTest;

/**
 * Sends an upload test's payload to its server: each request POSTs REQUEST_BYTES, counted into the
 * result block by block as they are written.
 */
public abstract class Uploader {
    public static final int REQUEST_BYTES = 1 << 20;
    protected final Endpoint endpoint;

    protected Uploader(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public String getCdnName() {
        return endpoint.getName();
    }

    public String getUploadTarget() {
        return endpoint.getUrl();
    }

    protected HttpURLConnection open(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    /** One request; returns once the server has answered, or at once when the test stops. */
    public void upload(UploadTest test, SpeedMeasurementResult result) throws IOException {
        final HttpURLConnection connection = open(new URL(getUploadTarget()));
        connection.setConnectTimeout(test.serverConfig.getUploadTimeout());
        connection.setReadTimeout(test.serverConfig.getUploadTimeout());
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(REQUEST_BYTES);
        final OutputStream out = connection.getOutputStream();
        for (int sent = 0; sent < REQUEST_BYTES; ) {
            if (!test.isRunning()) {
                connection.disconnect();
                return;
            }
            final int length = Math.min(test.payload.length, REQUEST_BYTES - sent);
            out.write(test.payload, 0, length);
            sent += length;
            result.addBufferBytes(length);
        }
        out.close();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        connection.getInputStream().close();
    }
}
