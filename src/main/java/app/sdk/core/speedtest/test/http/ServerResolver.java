/*
 * Picks a server name for a speed test and builds the test's URL on that server. The constructor
 * fixes the server list and the latency margin. selectedServer runs selectServer over that list,
 * and when the result is INVALID_SERVER it falls back to the first server in preference order.
 * Latencies come from the measurements by exact name, with -1 meaning not measured.
 */
package app.sdk.core.speedtest.test.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.raltatia.sdk.common.configurations.ServerSelectionMethod;
import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest;
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult.Measurement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.monitor.storage.ConnectionInfo;
import app.sdk.core.speedtest.server.ServerConfig;
import app.sdk.holder.Endpoint;
import app.telephony.CellInfoReader;

/**
 * Chooses a task's speed-test server from the latencies measured before (a server whose probes all
 * failed counts as unmeasured). LATENCY takes the first server, in order of preference, within the
 * threshold of the fastest, the threshold being that of the mobile network's generation (unknown on
 * Wi-Fi); RANDOM any measured one. A test's URL on a server is http://host:port/test (https on 443).
 */
public class ServerResolver {
    public static final String INVALID_SERVER = "invalid-server-name";
    public final List<Endpoint> servers;
    public String serverName;
    private final ServerConfig config;
    private final List<Measurement> measurements;
    private final int threshold;

    public ServerResolver(Context context, ConnectionInfo network, CellInfoReader telephony,
                          ServerConfig config, List<Measurement> measurements) {
        // getServers builds a fresh list, so this is a snapshot; later edits to the config's
        // endpoint lists do not reach this resolver.
        this.servers = config.getServers();
        this.config = config;
        this.measurements = measurements;
        // The margin is fixed here from the network type at construction and is not re-read if the
        // connection changes.
        this.threshold = config.threshold(network.getNetworkType() == ConnectivityManager.TYPE_MOBILE
                ? telephony.getNetworkType() : TelephonyManager.NETWORK_TYPE_UNKNOWN);
    }

    /** The chosen server's name, INVALID_SERVER when none of these was measured. */
    public String selectServer(List<Endpoint> servers) {
        final List<String> measured = new ArrayList<>();
        // Only measured servers lower fastest, so it stays at Float.MAX_VALUE exactly when
        // measured is empty.
        float fastest = Float.MAX_VALUE;
        for (Endpoint server : servers) {
            final float latency = latency(server.getName());
            if (latency >= 0) {
                measured.add(server.getName());
                fastest = Math.min(fastest, latency);
            }
        }
        if (measured.isEmpty()) return INVALID_SERVER;
        // RANDOM picks uniformly among the measured servers, ignoring both preference order and
        // the margin.
        if (config.getSelectionMethod() == ServerSelectionMethod.RANDOM) {
            return measured.get(new Random().nextInt(measured.size()));
        }
        // Preference beats raw speed within the margin. Say A at 45 ms comes before B at 30 ms:
        // with a margin of 20, 45 ≤ 50 picks A; with a margin of 10, 45 > 40, so B is picked.
        for (String name : measured) {
            if (latency(name) <= fastest + threshold) return name;
        }
        return INVALID_SERVER;
    }

    /** The most preferred server, measured or not; empty when there is none. */
    public String selectFallbackServer(List<Endpoint> servers) {
        // Ignores measurements entirely; selectedServer returns this when nothing was measured.
        return servers.isEmpty() ? "" : servers.get(0).getName();
    }

    /** The server chosen, else the fallback. */
    public String selectedServer() {
        final String name = selectServer(servers);
        return INVALID_SERVER.equals(name) ? selectFallbackServer(servers) : name;
    }

    /** The URL of a test on the named server; empty for a name no server has. */
    public String getServerUrl(String name, BaseSpeedTest.TestType type) {
        for (Endpoint server : servers) {
            if (server.getName().equals(name)) {
                // The host is the server's name, and no port is written. The scheme is https for
                // port 443 and http otherwise. The path is the type's name lower-cased with
                // Locale.US, so the device locale cannot change the letters.
                return (server.getPort() == 443 ? "https" : "http") + "://" + name + "/"
                        + type.name().toLowerCase(Locale.US);
            }
        }
        return "";
    }

    private float latency(String name) {
        for (Measurement measurement : measurements) {
            // The first non-null measurement with an equal name wins; later duplicates are
            // ignored.
            if (measurement != null && name.equals(measurement.name)) return measurement.average();
        }
        return -1f;
    }
}
