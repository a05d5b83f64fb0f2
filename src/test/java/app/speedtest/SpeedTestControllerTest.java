package app.speedtest;

import static app.config3.TaskEngineTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;
import com.raltatia.sdk.data.task.FrontConfigUpdater;
import com.raltatia.sdk.domain.CollectionSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.command.Commands;
import app.config3.TaskEngineTest;
import app.jobresult.JobResultServiceClient;
import app.speedtest.mapping.ResultMapper;
import app.speedtest.mapping.ResultParser;
import app.speedtest.state.ResultHolder;
import meteor.test.and.grade.internet.connection.speed.feature.speedtest.model.NewSdkSpeedTestResult;
import sdk.callback.TaskCallbackAdapter;
import sdk.domain.factory.JobFactory;
import sdkbackend.LocalSdkServer;
import speedtestservers.LocalSpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> states = new CopyOnWriteArrayList<>();
    private volatile NewSdkSpeedTestResult result;
    private LocalSdkServer sdkServer;
    private LocalSpeedTestServer speedServer;
    private SpeedTestController controller;

    @Before
    public void setUp() throws Exception {
        speedServer = new LocalSpeedTestServer();
        sdkServer = serveManualTask(app, speedServer);
        controller = new SpeedTestController(new TaskCallbackAdapter(new JobResultServiceClient(app)) {},
                new JobFactory(), new ResultParser(), new ResultMapper(), new ResultHolder());
        controller.setCallback((state, update) -> {
            states.add(state + (state.getDidError() ? "!" : ""));
            result = update;
        });
        controller.bind(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A local SDK server whose back config's manual task tests speedServer; consent given, the back config loaded. */
    public static LocalSdkServer serveManualTask(Application app, LocalSpeedTestServer speedServer) throws Exception {
        final LocalSdkServer sdkServer = TaskEngineTest.startServer(app);
        CollectionSdk.INSTANCE.giveDataCollectionConsent(app);
        Commands.runSent(app);
        // The manual task and its speed test on the local server: 0.6 s transfers on 2 threads, 4 probes.
        sdkServer.put("/config/back", "{\"id\":4,\"hash\":\"speed\",\"timestamp\":1,\"bundle\":{\"tasks\":[{\"id\":51,"
                + "\"name\":\"manual\",\"jobs\":[\"CORE\",\"SERVER_SELECTION\",\"LATENCY\",\"DOWNLOAD_SPEED\",\"UPLOAD_SPEED\",\"SEND_RESULTS\"],"
                + "\"schedule\":{\"manual\":true,\"consent_required\":false}}],\"download_config\":{"
                + "\"download_duration_fg\":600,\"download_threads\":2,\"num_pings\":4,\"ping_max_duration\":5000,"
                + "\"ping_timeout\":2000,\"ping_wait_time\":100,\"upload_duration_fg\":600,\"upload_threads\":2,"
                + "\"test_config\":{\"server_selection_method\":\"latency\",\"primary_servers\":[{\"host\":\"127.0.0.1\","
                + "\"port\":" + speedServer.port() + "}],\"secondary_servers\":[],\"tertiary_servers\":[],"
                + "\"latency_thresholds\":[10,50,40,30,20,10]}}}}");
        new FrontConfigUpdater().create().updateBackConfig();
        return sdkServer;
    }

    @After
    public void tearDown() {
        speedServer.close();
        sdkServer.close();
    }

    /** Starts the manual test and returns its states, each once in a row, when it has ended. */
    private List<String> runManualTest() throws Exception {
        states.clear();
        assertTrue(controller.start());
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !states.isEmpty() && (states.get(states.size() - 1).endsWith("!")
                || states.get(states.size() - 1).equals("JUST_COMPLETED")));
        final List<String> distinct = new ArrayList<>();
        for (String state : states) {
            if (distinct.isEmpty() || !distinct.get(distinct.size() - 1).equals(state)) distinct.add(state);
        }
        System.out.println("States: " + distinct + "\nResult: " + result);
        return distinct;
    }

    @Test
    public void aManualTestMeasuresLatencyDownloadAndUploadAgainstTheServer() throws Exception {
        assertEquals(List.of("PING_RUNNING", "DL_PREPARING", "DL_RUNNING", "UL_PREPARING", "UL_STARTED", "UL_RUNNING",
                "JUST_COMPLETED"), runManualTest());
        assertEquals("127.0.0.1:" + speedServer.port(), result.getServerName());
        assertTrue(result.getHasLatency() && result.getLatency() > 0);
        assertTrue(result.getHasDownloadSpeed() && result.getDownloadSpeed() > 0);
        assertTrue(result.getHasUploadSpeed() && result.getUploadSpeed() > 0);
        // The bytes moved and the probes answered were the server's.
        assertTrue(speedServer.sent.get() > 0 && speedServer.received.get() > 0 && speedServer.probes.get() >= 8);
    }

    @Test
    public void aServerThatRefusesDownloadsEndsTheStageWithAnErrorAndTheNextRunStartsClean() throws Exception {
        speedServer.refuse("/download");
        final List<String> failed = runManualTest();
        assertTrue(failed.get(failed.size() - 1).startsWith("DL_") && failed.get(failed.size() - 1).endsWith("!"));
        assertFalse(failed.contains("JUST_COMPLETED"));
        assertEquals(0, result.getDownloadSpeed());

        // The next run starts, and its stages carry no mark of the last run's error.
        final List<String> next = runManualTest();
        assertEquals("PING_RUNNING", next.get(0));
        assertEquals(1, states.stream().filter(state -> state.endsWith("!")).count());
    }
}
