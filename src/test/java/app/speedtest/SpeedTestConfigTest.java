/*
 * Parses a download config through DownloadConfigJsonMapper and ServerConfigParser, then checks
 * how ServerResolver picks a server from per-server latency measurements and the config's
 * thresholds. Parse failures go to the reported list, so the test can count them.
 */
package app.speedtest;

import static org.junit.Assert.assertEquals;

import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest;
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult.Measurement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.monitor.storage.ConnectionInfo;
import app.pipeline.bundle.ServerConfigParser;
import app.sdk.core.speedtest.server.ServerConfig;
import app.sdk.core.speedtest.test.http.ServerResolver;
import app.sdk.json.ConfigDetailsJsonMapper;
import app.sdk.json.DownloadConfigJsonMapper;
import app.sdk.model.DownloadConfig;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestConfigTest {
    /**
     * near:80 is the primary server and far:443 the secondary. Per the test, the first latency
     * threshold (5) applies on Wi-Fi.
     */
    private static final String CONFIG = "{\"num_pings\":3,\"ping_max_duration\":900,\"ping_timeout\":500,"
            + "\"ping_wait_time\":50,\"upload_threshold_in_kilobytes\":64,\"test_config\":{\"server_selection_method\":"
            + "\"latency\",\"primary_servers\":[{\"host\":\"near\",\"port\":80}],\"secondary_servers\":[{\"host\":"
            + "\"far\",\"port\":443}],\"tertiary_servers\":[],\"latency_thresholds\":[5,50,40,30,20,10]}}";

    /**
     * Builds a resolver over a network that is always connected, unmetered and enabled, with the
     * given network type and one latency sample per server.
     */
    private static ServerResolver resolver(ServerConfig config, int connection, float nearMs, float farMs) {
        final ConnectionInfo network = new ConnectionInfo() {
            public boolean isConnected() { return true; }
            public boolean isMetered() { return false; }
            public int getNetworkType() { return connection; }
            public boolean isEnabled() { return true; }
        };
        final List<Measurement> measured = new ArrayList<>();
        // A latency of -1 stands for a server that did not answer, as the fallback case below
        // uses.
        measured.add(new Measurement("near", null, "near:80", List.of(nearMs)));
        measured.add(new Measurement("far", null, "far:443", List.of(farMs)));
        return new ServerResolver(RuntimeEnvironment.getApplication(), network, null, config, measured);
    }

    @Test
    public void theBackConfigsSpeedTestThresholdPicksThePreferredServer() throws Exception {
        final List<Exception> reported = new ArrayList<>();
        final DownloadConfigJsonMapper mapper = new DownloadConfigJsonMapper(new ConfigDetailsJsonMapper(), reported::add);
        final DownloadConfig config = (DownloadConfig) mapper.fromJson(new JSONObject(CONFIG));
        final ServerConfig servers = new ServerConfigParser(reported::add).parse(config);

        // On Wi-Fi (threshold 5 ms) the primary server 4 ms slower than the fastest is still chosen; 6 ms is too slow.
        assertEquals("near:80", resolver(servers, 1, 9, 5).selectedServer());
        // At 11 ms against far's 5 ms, near is 6 ms slower than the fastest, which is beyond the 5
        // ms threshold, so far is chosen.
        assertEquals("far:443", resolver(servers, 1, 11, 5).selectedServer());
        // The upload URL is built from the selected host:port with an https scheme and the /upload
        // path.
        assertEquals("https://far:443/upload", resolver(servers, 1, 11, 5).getServerUrl("far:443", BaseSpeedTest.TestType.UPLOAD));
        // No server answered: the first one is the fallback.
        assertEquals("near:80", resolver(servers, 1, -1, -1).selectedServer());
        // A config without its probes' keys is unreadable, and says so.
        assertEquals(null, mapper.fromJson(new JSONObject(CONFIG.replace("\"num_pings\":3,", ""))));
        // Exactly one report over the whole test, so the valid parses before it reported nothing.
        assertEquals(1, reported.size());
    }
}
