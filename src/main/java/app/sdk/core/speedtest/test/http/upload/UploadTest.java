/*
 * Runs an upload test using the running flag, testResult, TICK_MS, measure and sample it inherits.
 * runUpload records the target's host, port and address, then measures for the duration up to a
 * byte cap. After that it calls the completion listener, which runs stopMonitoring and then
 * cleanup. cleanup joins the threads given to registerThread. When the OS counts traffic,
 * dataTrafficRunnable waits on startBarrier and then samples that count every tick.
 */
package app.sdk.core.speedtest.test.http.upload;

import android.net.TrafficStats;
import android.os.Process;

import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;

import app.sdk.core.measurement.settings.TestStates;
import app.sdk.core.speedtest.server.ServerConfig;
import app.sdk.core.speedtest.test.http.ServerLookup;

/**
 * An upload test: its threads (UploadWorker) send the payload to the server while runUpload samples
 * the bytes they wrote; where the OS counts the app's traffic, a thread samples that count too
 * (dataTrafficRunnable). Its events (start, errors, network changes) go to the test logger.
 */
public class UploadTest extends BaseSpeedTest {
    public final int duration;
    public final int threadCount;
    public final ServerConfig serverConfig;
    public final TestLogger testLogger;
    public final byte[] payload;
    public final ServerLookup serverLookup;
    public final TestStates testStates;
    public final boolean background;
    public final TrafficMonitor trafficMonitor;
    public final ConnectionMonitor connectionMonitor = new ConnectionMonitor();
    public final Runnable dataTrafficRunnable = this::sampleTraffic;
    /**
     * The copy-on-write list lets registerThread add while cleanup iterates; cleanup joins only
     * the threads present when its loop starts.
     */
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    public long startElapsedTime;
    public CyclicBarrier startBarrier;
    public volatile boolean hasError;
    public volatile TestListener uploadTestListener;
    private boolean finished;

    public UploadTest(int duration, int threadCount, ServerConfig serverConfig, TestLogger testLogger, byte[] payload,
                      ServerLookup serverLookup, TestStates testStates, boolean background) {
        this.duration = duration;
        this.threadCount = threadCount;
        this.serverConfig = serverConfig;
        this.testLogger = testLogger;
        this.payload = payload;
        this.serverLookup = serverLookup;
        this.testStates = testStates;
        this.background = background;
        // null when the OS keeps no per-app count. sampleTraffic dereferences it, so
        // dataTrafficRunnable needs a test where it is set.
        this.trafficMonitor = isOsMethodActive() ? new TrafficMonitor() : null;
    }

    public void registerListener(TestListener listener) {
        uploadTestListener = listener;
    }

    /** Whether the OS counts the bytes this app sends. */
    public boolean isOsMethodActive() {
        // TrafficStats returns UNSUPPORTED where the device keeps no per-app count.
        return TrafficStats.getUidTxBytes(Process.myUid()) != TrafficStats.UNSUPPORTED;
    }

    /** The test's state for its event log. */
    public Map<String, Object> getEventData() {
        // A new map on each call, with the network type read at call time, so every logged event
        // carries the current state.
        final Map<String, Object> data = new HashMap<>();
        data.put("network_type", serverLookup.network.getNetworkType());
        data.put("charging", testStates.getCharging());
        data.put("location", testStates.getLocation());
        data.put("background", background);
        data.put("threads", threadCount);
        data.put("duration", duration);
        return data;
    }

    public void registerThread(Thread thread) {
        threads.add(thread);
    }

    /** Samples the upload to target until the test's time is up or its data cap is reached, then completes it. */
    public void runUpload(String target, UploadCompletionListener completion) {
        testResult.uploadTimestamp = System.currentTimeMillis();
        try {
            final URL url = new URL(target);
            testResult.uploadHost = url.getHost();
            // URL.getPort gives -1 when the target names no port.
            testResult.uploadPort = url.getPort();
            // This lookup may block on DNS. A bad URL or unknown host is only logged, and the
            // measurement still runs, possibly with host and port already set.
            testResult.uploadIp = InetAddress.getByName(url.getHost()).getHostAddress();
        } catch (IOException e) {
            testLogger.logEvent("UPLOAD_ERROR", e.toString(), null);
        }
        // The cap is in bytes: a threshold of 5,000 kilobytes gives 5,120,000.
        measure(uploadTestListener, duration, serverConfig.getUploadThresholdInKilobytes() * 1024);
        completion.onComplete();
    }

    private void sampleTraffic() {
        try {
            // Sampling starts once the barrier's other parties arrive, so startBarrier must be
            // assigned first. An interrupt or a broken barrier ends sampling silently.
            startBarrier.await();
            while (running) {
                Thread.sleep(TICK_MS);
                trafficMonitor.sample();
            }
        } catch (InterruptedException | BrokenBarrierException e) {
            // The test ended.
        }
    }

    public void stopMonitoring() {
        running = false;
        // reset tolerates repeats, so this may run more than once.
        connectionMonitor.reset();
    }

    /** Ends the test: its threads are joined, a last sample taken and the listener told, once. */
    public synchronized void cleanup() {
        running = false;
        for (Thread thread : threads) {
            try {
                // Waits up to uploadTimeout ms per thread; a timeout of 0, the config default,
                // waits until the thread ends.
                thread.join(serverConfig.getUploadTimeout());
            } catch (InterruptedException e) {
                // An interrupt stops the waiting for the remaining threads, but the last sample
                // and the report still follow.
                break;
            }
        }
        sample();
        // Refreshed on every call, while the listener below is told only on the first.
        testResult.uploadEvents = testLogger.toString();
        if (!finished) {
            finished = true;
            // Read once into a local so that registerListener cannot swap it between the check and
            // the call.
            final TestListener listener = uploadTestListener;
            if (listener != null) listener.onTestFinished(testResult);
        }
    }
}
