package sdk.collection.speed.engine.impl.tests.tasks.throughput;

import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A download test: threads read from the server's download URL (requests of REQUEST_BYTES each) and
 * count the bytes into the result while measure() samples them. A thread whose request fails ends,
 * and the test ends with the last of them (hasError then says so).
 */
public class ThroughputTest extends BaseSpeedTest {
    public static final int REQUEST_BYTES = 4 << 20;
    private final String url;
    private final int durationMs;
    private final int threads;
    private final long capBytes;
    private final int timeoutMs;
    private final AtomicInteger live = new AtomicInteger();
    public volatile boolean hasError;

    public ThroughputTest(String url, int durationMs, int threads, long capBytes, int timeoutMs) {
        this.url = url;
        this.durationMs = durationMs;
        this.threads = threads;
        this.capBytes = capBytes;
        this.timeoutMs = timeoutMs;
    }

    public void run(TestListener listener) {
        final List<Thread> workers = new ArrayList<>();
        live.set(threads);
        for (int i = 0; i < threads; i++) {
            final Thread worker = new Thread(this::download, "DOWNLOAD-THREAD-" + i);
            workers.add(worker);
            worker.start();
        }
        measure(listener, durationMs, capBytes);
        for (Thread worker : workers) {
            try {
                worker.join(timeoutMs);
            } catch (InterruptedException e) {
                break;
            }
        }
        sample();
        if (listener != null) listener.onTestFinished(testResult);
    }

    @Override
    protected boolean transferring() {
        return live.get() > 0;
    }

    private void download() {
        final byte[] buffer = new byte[64 * 1024];
        try {
            while (running) {
                final HttpURLConnection connection =
                        (HttpURLConnection) new URL(url + "?size=" + REQUEST_BYTES).openConnection();
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                final InputStream in = connection.getInputStream();
                for (int n; running && (n = in.read(buffer)) > 0; ) {
                    testResult.addBufferBytes(n);
                }
                // A request the test's end cut short is dropped, not read to its end.
                if (running) in.close(); else connection.disconnect();
            }
        } catch (IOException e) {
            hasError = true;
        } finally {
            live.decrementAndGet();
        }
    }
}
