/*
 * run() walks the endpoints in order, building and preparing a fresh LatencyTest for each, and
 * appends every returned measurement to the shared testResult. runFor() calls run() and then scans
 * all measurements for the lowest non-negative average. It stores that as the result's latency
 * before telling the host. The config-based constructor turns each of the first serverCount server
 * names into that server's latency URL, so the probes hit the latency endpoint rather than the
 * server entry itself.
 */
package sdk.collection.speed.engine.impl.tests.tasks;

import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest;
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult;

import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult.Measurement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.sdk.core.speedtest.server.Endpoint;
import sdk.collection.speed.engine.impl.config.SpeedTestConfig;
import sdk.collection.speed.engine.impl.tests.tasks.latency.LatencyTest;

/**
 * Measures each candidate server's latency as LatencyTest does (count probes, waitMs apart) and adds
 * it to the result's measurements. For the current SDK it
 * chooses the server that answered fastest as the result's latency, and fails when none answered.
 */
public class ServerSelectionTest extends BaseSpeedTest {
    private final List<Endpoint> servers;
    private final int count;
    private final long waitMs;
    private final int timeoutMs;

    public ServerSelectionTest(List<Endpoint> servers, int count, long waitMs, int timeoutMs) {
        this.servers = servers;
        this.count = count;
        this.waitMs = waitMs;
        this.timeoutMs = timeoutMs;
    }

    /** The current SDK's: count probes on each of the config's first serverCount servers. */
    public ServerSelectionTest(int count, int serverCount, SpeedTestConfig config) {
        this(latencyEndpoints(config, serverCount), count, config.pingWait, config.timeout);
    }

    /**
     * subList(0, serverCount) throws IndexOutOfBoundsException when serverCount is negative or
     * larger than the number of test servers.
     */
    private static List<Endpoint> latencyEndpoints(SpeedTestConfig config, int serverCount) {
        final List<Endpoint> endpoints = new ArrayList<>();
        for (Endpoint server : config.testServers.subList(0, serverCount)) {
            endpoints.add(new Endpoint(server.getName(), config.url(server.getName(), "latency")));
        }
        return endpoints;
    }

    @Override
    protected void runFor(Host host) {
        run();
        Measurement fastest = null;
        for (Measurement measurement : testResult.measurements) {
            // Only non-negative averages qualify, and a tie keeps the earlier server because the
            // comparison is strict. For example, averages of -1, 40 and 35 choose the third.
            if (measurement.average() >= 0 && (fastest == null || measurement.average() < fastest.average())) {
                fastest = measurement;
            }
        }
        testResult.latency = fastest;
        // The latency is stored before the cancel check, so a cancelled run still leaves its pick
        // in the result but tells the host nothing.
        if (cancelled()) {
            return;
        } else if (fastest == null) {
            host.onTestFailed(testResult);
        } else {
            host.onTestEnded(testResult);
        }
    }

    public void run() {
        for (Endpoint server : servers) {
            // Stops before the next server once the test is no longer running; measurements
            // already added stay in the result.
            if (!isRunning()) break;
            // A maxDurationMs of 0 puts no time limit on the probes, so only count and the running
            // state bound them.
            final LatencyTest test = new LatencyTest(server, count, waitMs, timeoutMs, 0);
            // Each probe test is prepared with a new result carrying this result's connection and
            // network type and an empty list.
            test.prepareTest(TestType.LATENCY,
                    new SpeedMeasurementResult(testResult.connectionType, testResult.networkType, Collections.emptyList()));
            // No listener is passed, so per-probe reports go nowhere; the value added is the probe
            // test's final latency measurement.
            testResult.measurements.add(test.run(null));
        }
    }
}
