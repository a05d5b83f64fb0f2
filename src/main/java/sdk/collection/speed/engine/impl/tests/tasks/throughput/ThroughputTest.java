/*
 * Several worker threads each loop HTTP requests and add the bytes they move to the shared result,
 * while the calling thread samples speed in measure(). run() starts the workers, measures for
 * durationMs, joins them and takes a final sample. The live counter tracks workers that have not
 * yet ended, and transferring() reports on it. runFor() runs two passes against one server,
 * download then upload, storing each pass's speed.
 */
package sdk.collection.speed.engine.impl.tests.tasks.throughput;

import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.sdk.core.speedtest.test.http.Uploader;
import common.Clock;
import sdk.collection.speed.engine.impl.config.SpeedTestConfig;
import sdk.collection.speed.engine.impl.tests.sampling.Sampler;
import sdk.collection.speed.engine.impl.util.NetInfo;

/**
 * A download test: threads read from the server's download URL (requests of REQUEST_BYTES each) and
 * count the bytes into the result while measure() samples them. A thread whose request fails ends,
 * and the test ends with the last of them. For the current SDK it measures
 * the download and then the upload (POSTs of REQUEST_BYTES) on the chosen server, each for its
 * time, and fails at the first that moved no byte.
 */
public class ThroughputTest extends BaseSpeedTest {
    /**
     * 4 << 20 is 4,194,304 bytes, which is 4 MiB per request.
     */
    public static final int REQUEST_BYTES = 4 << 20;
    private String url;
    private SpeedTestConfig config;
    private ThroughputSetup setup;
    /**
     * runFor() sets this before each pass; run() reads it to choose the worker body and the thread
     * names.
     */
    private volatile boolean upload;
    private final int durationMs;
    private final int threads;
    /**
     * Handed to measure() as its byte cap; the host-driven constructor passes 0.
     */
    private final long capBytes;
    private final int timeoutMs;
    /**
     * Counts workers that have not ended. It is set to threads in run() and decremented in each
     * worker's finally, so every exit path counts down.
     */
    private final AtomicInteger live = new AtomicInteger();

    public ThroughputTest(String url, int durationMs, int threads, long capBytes, int timeoutMs) {
        this.url = url;
        this.durationMs = durationMs;
        this.threads = threads;
        this.capBytes = capBytes;
        this.timeoutMs = timeoutMs;
    }

    /** The current SDK's: threads transfer each way for durationMs. */
    public ThroughputTest(int durationMs, int threads, SpeedTestConfig config, ThroughputSetup setup, Sampler sampler,
                          NetInfo netInfo, Clock clock, boolean auto) {
        // There is no URL yet, because runFor() builds one per pass from the config.
        this(null, durationMs, threads, 0, config.timeout);
        this.config = config;
        this.setup = setup;
        this.sampler = sampler;
    }

    @Override
    protected void runFor(Host host) {
        // The server name comes from the result's latency, so server selection must have set it
        // first.
        final String server = testResult.latency.name;
        for (String test : new String[] {"download", "upload"}) {
            url = config.url(server, test);
            upload = test.equals("upload");
            running = true;
            // Each pass starts with running set and the byte buffer cleared, so the download and
            // upload bytes are counted apart.
            testResult.clearBuffer();
            host.onTransferStarted(testResult);
            run(null);
            // The pass's speed is stored before the cancel check, so a cancelled upload still
            // leaves the download speed set earlier.
            if (upload) {
                testResult.uploadSpeed = testResult.bufferSpeed();
            } else {
                testResult.downloadSpeed = testResult.bufferSpeed();
            }
            if (cancelled()) {
                return;
            } else if (testResult.getBufferBytes() == 0) {
                host.onTestFailed(testResult);
                return;
            }
        }
        host.onTestEnded(testResult);
    }

    public void run(TestListener listener) {
        final List<Thread> workers = new ArrayList<>();
        // Set before any worker starts, so a worker that ends immediately cannot have its
        // decrement overwritten and transferring() is true from the start.
        live.set(threads);
        for (int i = 0; i < threads; i++) {
            final Thread worker = new Thread(upload ? this::upload : this::download,
                    (upload ? "UPLOAD-THREAD-" : "DOWNLOAD-THREAD-") + i);
            workers.add(worker);
            worker.start();
        }
        // Runs on the calling thread while the workers transfer, bounded by durationMs and
        // capBytes.
        measure(listener, durationMs, capBytes);
        for (Thread worker : workers) {
            try {
                // Waits at most timeoutMs for each worker, so four workers that never end can hold
                // this up to 4 × timeoutMs; an interrupt stops waiting for the rest.
                worker.join(timeoutMs);
            } catch (InterruptedException e) {
                break;
            }
        }
        // A last sample after the joins counts the bytes workers added after measure() returned.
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
            while (isRunning()) {
                // A fresh connection is opened for every request, asking for REQUEST_BYTES through
                // the size query parameter.
                final HttpURLConnection connection =
                        (HttpURLConnection) new URL(url + "?size=" + REQUEST_BYTES).openConnection();
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 status throws, and the catch below ends only this worker.
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                final InputStream in = connection.getInputStream();
                // Checks isRunning() before each read, so a worker stops within one read of at
                // most 65,536 bytes after the test ends.
                for (int n; isRunning() && (n = in.read(buffer)) > 0; ) {
                    testResult.addBufferBytes(n);
                }
                // A request the test's end cut short is dropped, not read to its end.
                if (isRunning()) in.close(); else connection.disconnect();
            }
        } catch (IOException e) {
            // The thread ends; the others go on.
        } finally {
            // Runs on every exit, normal or by exception, so live reaches zero once every worker
            // is done.
            live.decrementAndGet();
        }
    }

    /** Sends the setup's payload in POSTs of REQUEST_BYTES, counting each block as it is written. */
    private void upload() {
        try {
            while (isRunning()) {
                // Each iteration opens a new connection for one POST and hands it this test and
                // the result, so the bytes sent are counted there.
                Uploader.post((HttpURLConnection) new URL(url).openConnection(), timeoutMs, REQUEST_BYTES, setup.payload, this, testResult);
            }
        } catch (IOException e) {
            // The thread ends; the others go on.
        } finally {
            // Runs on every exit, so a failing upload thread still lowers live.
            live.decrementAndGet();
        }
    }
}
