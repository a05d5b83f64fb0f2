/*
 * run() resolves the probe URL and its host address once, then loops timed probes with a sleep
 * between them. After each probe it rebuilds the result's latency from the growing list of values,
 * so a listener sees every probe so far. probe() is one timed GET that is independent of any test
 * state. runFor() is the host-driven path: it first builds the endpoint from the server name
 * already held in the result's latency, then judges the run by the final average. The loop's time
 * limit reads the inherited sampler.
 */
package sdk.collection.speed.engine.impl.tests.tasks.latency;

import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest;
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult.Measurement;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import app.sdk.core.speedtest.server.Endpoint;
import common.Clock;
import sdk.collection.core.device.DeviceSettings;
import sdk.collection.speed.engine.impl.config.SpeedTestConfig;
import sdk.collection.speed.engine.impl.data.DataSource;
import sdk.collection.speed.engine.impl.tests.sampling.Sampler;
import sdk.collection.speed.engine.impl.util.NetInfo;

/**
 * Times round trips to a server's latency probe (an HTTP GET): count probes, waitMs apart, each
 * given timeoutMs, none started once maxDurationMs (0: no limit) has passed. A probe that fails
 * counts -1. The result's latency holds the server's measurement so far; the listener hears of each probe.
 * For the current SDK it probes the server that the server selection chose, and fails when no probe
 * was answered.
 */
public class LatencyTest extends BaseSpeedTest {
    /**
     * Not final, because the host-driven constructor leaves it null and runFor() assigns it before
     * calling run().
     */
    private Endpoint server;
    private SpeedTestConfig config;
    private final int count;
    private final long waitMs;
    private final int timeoutMs;
    private final int maxDurationMs;

    public LatencyTest(Endpoint server, int count, long waitMs, int timeoutMs, int maxDurationMs) {
        this.server = server;
        this.count = count;
        this.waitMs = waitMs;
        this.timeoutMs = timeoutMs;
        this.maxDurationMs = maxDurationMs;
    }

    /** The current SDK's: count probes of the chosen server within maxDurationMs. */
    public LatencyTest(Context context, DeviceSettings settings, DataSource dataSource, int maxDurationMs, int count,
                       SpeedTestConfig config, Sampler sampler, NetInfo netInfo, Clock clock, boolean auto) {
        // Passes a null server, so run() may be reached only through runFor(), which sets one
        // first.
        this(null, count, config.pingWait, config.timeout, maxDurationMs);
        this.config = config;
        this.sampler = sampler;
    }

    @Override
    protected void runFor(Host host) {
        // Reads the chosen server's name from the result's latency, so server selection must have
        // filled that in before this test runs.
        server = new Endpoint(testResult.latency.name, config.url(testResult.latency.name, "latency"));
        // The measurement returned is the last one run() stored in the result, and a negative
        // average counts as failure.
        final float latency = run(null).average();
        if (cancelled()) {
            return;
        } else if (latency < 0) {
            host.onTestFailed(testResult);
        } else {
            host.onTestEnded(testResult);
        }
    }

    public Measurement run(TestListener listener) {
        URL url = null;
        String ip = null;
        try {
            // A malformed URL leaves url null, so every probe counts -1. An unresolvable host
            // leaves only ip null, and probes are still made.
            url = new URL(server.getUrl());
            ip = InetAddress.getByName(url.getHost()).getHostAddress();
        } catch (IOException e) {
            // Every probe fails.
        }
        // The measurement is named after the URL's host when the URL parsed, and after the server
        // name otherwise.
        final String host = url == null ? server.getName() : url.getHost();
        final List<Float> values = new ArrayList<>();
        // The time limit counts from here, so the DNS lookup above does not use up maxDurationMs.
        sampler.start();
        // Example: with count 5, waitMs 1000 and maxDurationMs 3000, probes start at about 0, 1
        // and 2 s. The check before the fourth sees more than 3000 ms elapsed and stops, leaving
        // three probes.
        for (int i = 0; i < count && isRunning() && (maxDurationMs <= 0 || sampler.elapsed() < maxDurationMs); i++) {
            // Sleeps only between probes, never before the first or after the last.
            if (i > 0) {
                try {
                    Thread.sleep(waitMs);
                } catch (InterruptedException e) {
                    // An interrupt during the wait ends the loop early, and the result keeps the
                    // probes already made.
                    break;
                }
            }
            values.add(url == null ? -1f : probe(url, timeoutMs));
            // Rebuilt after every probe, so the result always reflects all values so far.
            testResult.latency = new Measurement(host, ip, server.getName(), values);
            if (listener != null) listener.reportResult(testResult);
        }
        if (listener != null) listener.onTestFinished(testResult);
        // If no probe ran because count is 0 or the test was not running, this returns whatever
        // latency the result held before.
        return testResult.latency;
    }

    /** One round trip in ms; -1 when the server does not answer 200 in time. */
    public static float probe(URL url, int timeoutMs) {
        // The clock starts before connecting, so the time covers connection setup, the request and
        // reading the whole body.
        final long start = System.nanoTime();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // getResponseCode() sends the request and waits for the status line; any status other
            // than 200 counts as -1.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return -1f;
            }
            try (InputStream in = connection.getInputStream()) {
                // Reads the body to its end so the time covers the complete answer, not just the
                // headers.
                while (in.read() != -1) {
                    // The probe's answer carries nothing.
                }
            }
            // Converts nanoseconds to fractional milliseconds: 12,345,678 ns gives 12.345678 ms.
            return (System.nanoTime() - start) / 1_000_000f;
        } catch (IOException e) {
            if (connection != null) connection.disconnect();
            return -1f;
        }
    }
}
