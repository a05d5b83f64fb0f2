/*
 * Builds the speed test settings from the remote config. Each server object becomes an Endpoint,
 * and each number is read with optInt, which falls back to a built-in default when the key is
 * missing or not a number. url then resolves a test name against a server name.
 */
package sdk.collection.speed.engine.impl.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.config.RemoteConfig;
import app.sdk.core.speedtest.server.Endpoint;

/**
 * The current SDK's speed test as the remote config's "speedtest" section sets it: the servers
 * ("servers": [{"name", "url"}]), the probes per server when choosing one ("average_count") and on
 * the chosen one ("ping_count"), the threads of each transfer ("download_count"), and per manual or
 * automatic test the longest latency test ("manual_ping_duration", "auto_ping_duration") and the
 * time of each transfer ("manual_duration", "auto_duration"); "ping_wait" between probes and
 * "timeout" of a request. Times in ms.
 */
public final class SpeedTestConfig {
    public final List<Endpoint> testServers = new ArrayList<>();
    public int manualPingDuration;
    public int autoPingDuration;
    public int manualDuration;
    public int autoDuration;
    public int pingCount;
    public int downloadCount;
    public int averageCount;
    public int pingWait;
    public int timeout;

    public static SpeedTestConfig create(RemoteConfig remoteConfig) {
        final JSONObject json = remoteConfig.speedTestConfig.json;
        final SpeedTestConfig config = new SpeedTestConfig();
        // Entries that are not JSON objects are skipped, and a missing name or url becomes an
        // empty string through optString.
        final JSONArray servers = remoteConfig.speedTestConfig.getArray("servers");
        for (int i = 0; i < servers.length(); i++) {
            final JSONObject server = servers.optJSONObject(i);
            if (server != null) {
                config.testServers.add(new Endpoint(server.optString("name"), server.optString("url")));
            }
        }
        // Default timings: a 5 s manual and 3 s automatic latency phase, and 10 s and 5 s for each
        // transfer.
        config.manualPingDuration = json.optInt("manual_ping_duration", 5000);
        config.autoPingDuration = json.optInt("auto_ping_duration", 3000);
        config.manualDuration = json.optInt("manual_duration", 10000);
        config.autoDuration = json.optInt("auto_duration", 5000);
        // With none of these keys set: 10 probes on the chosen server, 3 threads, 3 probes per
        // candidate server, 100 ms between probes and a 5 s timeout.
        config.pingCount = json.optInt("ping_count", 10);
        config.downloadCount = json.optInt("download_count", 3);
        config.averageCount = json.optInt("average_count", 3);
        config.pingWait = json.optInt("ping_wait", 100);
        config.timeout = json.optInt("timeout", 5000);
        return config;
    }

    /** The URL of a test ("latency", "download", "upload") on the named server; null for a name no server has. */
    public String url(String server, String test) {
        for (Endpoint endpoint : testServers) {
            // The first server with an exactly equal name wins; a null server argument matches
            // none and gives null.
            if (endpoint.getName().equals(server)) {
                // An Endpoint url of base with test "download" gives base/download.
                return endpoint.getUrl() + "/" + test;
            }
        }
        return null;
    }
}
