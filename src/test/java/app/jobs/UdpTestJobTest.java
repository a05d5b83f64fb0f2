/*
 * Checks the UDP task: it sends packets to a local echo server, counts the echoes and losses, and
 * saves one UDP result. Each test serves a back config with one UDP task and a packet config,
 * loads it, and waits for the saved result or a recorded error. setUp gives consent and tearDown
 * closes the server.
 */
package app.jobs;

import static app.tasks.TaskEngineTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.raltatia.sdk.data.task.FrontConfigUpdater;
import com.raltatia.sdk.domain.CollectionSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.command.Commands;
import app.tasks.TaskEngineTest;
import app.sdk.holder.SdkComponents;
import app.sdk.job.JobResult;
import sdkbackend.LocalSdkServer;
import speedtestservers.UdpEchoServer;

@RunWith(RobolectricTestRunner.class)
public class UdpTestJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalSdkServer server;

    @Before
    public void setUp() throws Exception {
        server = TaskEngineTest.startServer(app);
        CollectionSdk.INSTANCE.giveDataCollectionConsent(app);
        Commands.runSent(app);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** 30 packets of 100 bytes (28 more of header) at 256 kbps, each to be echoed twice. */
    private static String packetConfig(int port) {
        // At 256 kbps each 128-byte packet, 1024 bits, takes 4 ms, so the 30 packets go out in
        // about 120 ms; with an echo factor of 2 the task expects 60 echoes.
        return "{\"account_for_packet_duplication\":false,\"use_packet_header_size_in_timeout_calculation\":true,"
                + "\"use_scheduler_to_send_packets\":true,\"tests\":[{\"echo_factor\":2,\"local_port\":0,"
                + "\"number_packets_to_send\":30,\"packet_header_size_bytes\":28,\"payload_length_bytes\":100,"
                + "\"remote_port\":" + port + ",\"target_send_rate_kbps\":256,\"test_name\":\"loopback\","
                + "\"url\":\"127.0.0.1\"}]}";
    }

    /** Serves a back config with one UDP task, named as its hash, and the packet config, and loads it. */
    private void loadUdpTask(int id, String name, String packetConfig) {
        // Without a packet config the packet_config key is left out of the bundle entirely.
        server.put("/config/back", "{\"id\":3,\"hash\":\"" + name + "\",\"timestamp\":1,\"bundle\":{\"tasks\":["
                + TaskEngineTest.task(id, name, 0, 0, true).replace("UPDATE_CONFIG", "UDP") + "]"
                + (packetConfig == null ? "" : ",\"packet_config\":" + packetConfig)
                + ",\"test_config\":{\"enabled\":true,\"network_type\":\"WIFI\"}}}");
        new FrontConfigUpdater().create().updateBackConfig();
    }

    /** Loads one UDP task with the packet config and waits for the task's saved result. */
    private JSONObject runUdpTask(String packetConfig) throws Exception {
        loadUdpTask(41, "udp", packetConfig);
        // The result is saved off the test thread, so the test polls the repository.
        await(() -> !SdkComponents.INSTANCE.getResultRepository().getAll().isEmpty());
        final JobResult result = SdkComponents.INSTANCE.getResultRepository().getAll().get(0);
        assertEquals("UDP", result.getType());
        return result.toJson();
    }

    @Test
    public void aUdpTaskCountsTheEchoesAndTheServersLosses() throws Exception {
        // Here every third packet gets no echo: 10 of 30 packets, so 20 of the 60 expected echoes
        // are lost, 40 arrive, and the loss is 20 / 60 = 100 / 3 percent.
        try (UdpEchoServer echo = new UdpEchoServer(3)) {
            final JSONObject result = runUdpTask(packetConfig(echo.port()));
            assertEquals(30, result.getInt("number_of_packet_sent"));
            assertEquals(40, result.getInt("number_of_packet_received"));
            assertEquals(20, result.getInt("number_of_packet_lost"));
            assertEquals(100.0 / 3, result.getDouble("packet_loss_percentage"), 1e-9);
            assertEquals("127.0.0.1", result.getString("ip_detected_by_server"));
            assertTrue(result.getBoolean("test_complete"));
            assertEquals(0, result.getInt("error_code"));
            // Every third packet's two echo slots stay empty; the others hold their receive times.
            final JSONArray received = result.getJSONArray("received_call_times");
            // Slots 4 and 5 belong to packet 2, the third packet, so slot 4 is -1; slot 6 is
            // packet 3's first echo, which must arrive after packet 3 was sent.
            assertEquals(-1, received.getLong(4));
            assertTrue(received.getLong(6) > result.getJSONArray("send_call_times").getLong(3));
            // 256 kbps for payload and header: 100 of every 128 bytes are payload, about 200 kbps
            // (a sender that fell behind catches up a little faster).
            final double rate = result.getDouble("data_rate_kbps");
            // 256 × 100 / 128 = 200 kbps of payload; the bounds leave room for timing on the test
            // machine.
            assertTrue(String.valueOf(rate), rate > 150 && rate < 256);
        }
    }

    @Test
    public void withNoServerAnsweringEveryEchoIsLostAndTheTestIsIncomplete() throws Exception {
        final int port;
        // The echo server is opened only to obtain a free port and is closed at once, so nothing
        // listens on that port during the test.
        try (UdpEchoServer closed = new UdpEchoServer(0)) {
            port = closed.port();
        }
        final JSONObject result = runUdpTask(packetConfig(port));
        assertEquals(0, result.getInt("number_of_packet_received"));
        // Each packet expects two echoes, so all 2 × sent are lost, and error code 1 goes with the
        // incomplete test.
        assertEquals(2 * result.getInt("number_of_packet_sent"), result.getInt("number_of_packet_lost"));
        assertFalse(result.getBoolean("test_complete"));
        assertEquals(1, result.getInt("error_code"));
    }

    @Test
    public void withoutAReadablePacketConfigTheJobEndsInErrorAndSavesNothing() throws Exception {
        final List<String> failed = TaskEngineTest.recordErrors();
        // A test without its echo factor makes the whole packet config unreadable.
        loadUdpTask(41, "udp", packetConfig(9).replace("\"echo_factor\":2,", ""));
        await(() -> !failed.isEmpty());
        assertEquals(List.of("udp:UDP:unknown"), failed);
        assertTrue(SdkComponents.INSTANCE.getResultRepository().getAll().isEmpty());

        // A packet config with no test ends it the same way.
        failed.clear();
        // The greedy pattern replaces everything from the first [ to the last ], which spans the
        // only array in the packet config, leaving an empty tests list.
        loadUdpTask(42, "udp-empty", packetConfig(9).replaceAll("\\[.*]", "[]"));
        await(() -> !failed.isEmpty());
        assertEquals(List.of("udp-empty:UDP:unknown"), failed);
    }
}
