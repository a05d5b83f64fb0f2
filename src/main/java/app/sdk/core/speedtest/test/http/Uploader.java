/*
 * Base for upload senders: a subclass supplies the endpoint and may change the target URL or the
 * reported CDN name. upload opens one connection per call and hands it to post. post streams a
 * fixed byte count from the shared payload and counts each block into the result as soon as it is
 * written. It subtracts the whole amount again if the request fails while the test runs or the
 * server answers with anything but 200.
 */
package app.sdk.core.speedtest.test.http;

import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest;
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.sdk.core.speedtest.server.Endpoint;
import app.sdk.core.speedtest.test.http.upload.UploadTest;

/**
 * Sends an upload test's payload to its server: each request POSTs REQUEST_BYTES, counted into the
 * result block by block as they are written and taken back when the server does not take them while
 * the test runs (post, which the current SDK's throughput test uses too).
 */
public abstract class Uploader {
    /**
     * 1 << 20 is 1,048,576 bytes per request.
     */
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
        // Each call builds a fresh URL from getUploadTarget, so a subclass's added query applies
        // to every request.
        post(open(new URL(getUploadTarget())), test.serverConfig.getUploadTimeout(), REQUEST_BYTES, test.payload, test, result);
    }

    /** POSTs bytes of payload on connection for test, counted into result block by block; a stopped test drops it. */
    public static void post(HttpURLConnection connection, int timeoutMs, int bytes, byte[] payload, BaseSpeedTest test,
                            SpeedMeasurementResult result) throws IOException {
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setDoOutput(true);
        // Content-Length is sent up front and the body is not buffered; the loop must write
        // exactly bytes.
        connection.setFixedLengthStreamingMode(bytes);
        int sent = 0;
        final int code;
        try {
            final OutputStream out = connection.getOutputStream();
            while (sent < bytes) {
                // Checked before each block, so a stop is noticed within one block; bytes already
                // counted stay counted.
                if (!test.isRunning()) {
                    connection.disconnect();
                    return;
                }
                // The last block is shortened: with a 65,536-byte payload and 100,000 bytes, the
                // writes are 65,536 then 34,464.
                final int length = Math.min(payload.length, bytes - sent);
                out.write(payload, 0, length);
                sent += length;
                result.addBufferBytes(length);
            }
            out.close();
            // Blocks until the server answers or the read timeout expires.
            code = connection.getResponseCode();
        } catch (IOException e) {
            // A request that the test's end cut short, its answer not come, keeps what it sent.
            if (!test.isRunning()) return;
            // One that broke off while the test runs counts no byte.
            result.addBufferBytes(-sent);
            throw e;
        }
        // Only 200 keeps the bytes; any other status, even another 2xx, is treated as refused.
        if (code != HttpURLConnection.HTTP_OK) {
            // A request that the server refused counts no byte.
            result.addBufferBytes(-sent);
            throw new IOException("HTTP " + code);
        }
        // The response body is closed without being read.
        connection.getInputStream().close();
    }
}
