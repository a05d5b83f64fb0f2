package sdk.collection.speed.engine.impl.tests.tasks;

import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest;
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult;

import java.util.Collections;
import java.util.List;

import app.sdk.core.speedtest.server.Endpoint;
import sdk.collection.speed.engine.impl.tests.tasks.latency.LatencyTest;

/**
 * Measures each candidate server's latency as LatencyTest does (count probes, waitMs apart) and adds
 * it to the result's measurements; the listener hears of each server.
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

    public void run(TestListener listener) {
        for (Endpoint server : servers) {
            final LatencyTest test = new LatencyTest(server, count, waitMs, timeoutMs, 0);
            test.prepareTest(TestType.LATENCY,
                    new SpeedMeasurementResult(testResult.v, testResult.w, Collections.emptyList()));
            testResult.measurements.add(test.run(null));
            if (listener != null) listener.reportResult(testResult);
        }
        if (listener != null) listener.onTestFinished(testResult);
    }
}
