/*
 * Tests SpeedTestServiceConnection against two local speed test servers and the local SDK server.
 * setUp binds the connection, and its listener records each state's name, or "error N", together
 * with the result. start serves a speedtest config listing far before near, starts the SDK, then
 * starts a test through the bound service's interface. The lists are CopyOnWriteArrayLists because
 * callbacks arrive on other threads while the test polls them.
 */
package app.service.speedtest;

import static app.tasks.TaskEngineTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.raltatia.datacollection.internal.ISpeedTestService;
import com.raltatia.datacollection.internal.SpeedTestResult;
import com.raltatia.datacollection.measurements.MeasurementManager.MeasurementClass;
import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;
import com.raltatia.datacollection.routines.RoutineService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.tasks.TaskEngineTest;
import app.core.identity.ClientIdentity;
import app.measurements.MeasurementInstruction;
import app.sdk.holder.SdkSettings;
import app.tasks.InstructionTask;
import sdkbackend.LocalSdkServer;
import speedtestservers.LocalSpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestServiceConnectionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<SpeedTestResult> results = new CopyOnWriteArrayList<>();
    private LocalSdkServer sdkServer;
    private LocalSpeedTestServer near;
    private LocalSpeedTestServer far;
    private SpeedTestServiceConnection connection;

    @Before
    public void setUp() throws Exception {
        sdkServer = startServer(app);
        near = new LocalSpeedTestServer();
        far = new LocalSpeedTestServer();
        // far refuses latency probes, so server selection can only choose near.
        far.refuse("/latency");
        connection = new SpeedTestServiceConnection();
        connection.speedTestListener = new SpeedTestServiceConnection.SpeedTestListener() {
            @Override
            public void onError(int errorCode) {
                events.add("error " + errorCode);
            }

            @Override
            public void onSpeedProgress(SpeedTestState state, SpeedTestResult result) {
                events.add(state.name());
                results.add(result);
            }
        };
        connection.bind(app);
        // Idling the main looper delivers the service connection, so connection.service is set
        // before any test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        near.close();
        far.close();
        sdkServer.close();
    }

    /** The local SDK server, with the current SDK's client set. */
    public static LocalSdkServer startServer(Application app) throws Exception {
        final LocalSdkServer sdkServer = TaskEngineTest.startServer(app);
        // Stores the client id and secret with a synchronous commit, then asks for the client
        // identifier. startServer is public, so other tests can build the same setup.
        app.getSharedPreferences(SdkSettings.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(SdkSettings.CLIENT_ID, "client-1").putString(SdkSettings.CLIENT_SECRET, "secret-1").commit();
        ClientIdentity.getClientIdentifier(app);
        return sdkServer;
    }

    /** Starts the current SDK with the remote config's speed test on the two servers, with transfers of durationMs. */
    public static void serveSpeedTest(Application app, LocalSdkServer sdkServer, int durationMs, LocalSpeedTestServer far,
                                      LocalSpeedTestServer near) throws Exception {
        // The hash includes the duration, so each duration serves a config the SDK has not seen
        // yet.
        sdkServer.put("/config/back", "{\"hash\":\"speed-" + durationMs + "\",\"content\":{\"config\":{\"speedtest\":{"
                + "\"servers\":[{\"name\":\"far\",\"url\":\"http://127.0.0.1:" + far.port() + "\"},{\"name\":\"near\","
                + "\"url\":\"http://127.0.0.1:" + near.port() + "\"}],\"average_count\":2,\"ping_count\":4,"
                + "\"download_count\":2,\"timeout\":1000,\"manual_duration\":" + durationMs + "}}}}");
        // Unlike the routine tests, this starts the SDK on the calling thread.
        RoutineService.startSdk(app);
    }

    /** The remote config's speed test on the two servers, with transfers of durationMs; the test then starts. */
    private void start(int durationMs) throws Exception {
        serveSpeedTest(app, sdkServer, durationMs, far, near);
        // Cleared after the config is loaded, so a second start in the same test sees only its own
        // events.
        events.clear();
        results.clear();
        ((ISpeedTestService) connection.service).startSpeedTest(connection.callback);
    }

    private List<String> awaitEnd() throws Exception {
        // A test ends either with JUST_COMPLETED or with error 2, the code reported when no server
        // answers a probe. The returned list is live, not a copy.
        await(() -> events.contains("JUST_COMPLETED") || events.contains("error 2"));
        return events;
    }

    @Test
    public void aTestReportsTheServerLatencyDownloadAndUploadInOrder() throws Exception {
        start(600);
        assertEquals(List.of("PING_FINISHED", "DL_PREPARING", "DL_STARTED", "UL_STARTED", "JUST_COMPLETED"), awaitEnd());
        // results lines up with events, so index 0 is the PING_FINISHED result, which names the
        // chosen server.
        assertEquals("near", results.get(0).server);
        // At DL_PREPARING the latency is known, and a negative download speed shows it has not
        // been measured yet.
        assertTrue(results.get(1).latency > 0 && results.get(1).downloadSpeed < 0);
        // At UL_STARTED the download speed is set but the upload speed is still negative; the last
        // result carries the upload.
        assertTrue(results.get(3).downloadSpeed > 0 && results.get(3).uploadSpeed < 0);
        assertTrue(results.get(4).uploadSpeed > 0);
        // Two probes chose the server, four measured its latency; the bytes were moved to and from it.
        assertEquals(6, near.probes.get());
        assertTrue(near.sent.get() > 0 && near.received.get() > 0 && far.sent.get() == 0);
    }

    @Test
    public void aServerThatRefusesReportsTheStageThatFailed() throws Exception {
        // A refused download fails its stage; the test ends without an upload.
        near.refuse("/download");
        start(600);
        // The refused download reports error 6, the test still completes, and near receiving
        // nothing shows that no upload took place.
        assertEquals(List.of("PING_FINISHED", "DL_PREPARING", "DL_STARTED", "error 6", "JUST_COMPLETED"), awaitEnd());
        assertEquals(0, near.received.get());

        // No server answers a probe: the test ends at its first stage.
        near.refuse("/latency");
        start(600);
        assertEquals(List.of("error 2"), awaitEnd());
    }

    @Test
    public void stoppingMidTestEndsIt() throws Exception {
        // Transfers of 10 s keep the test running long enough to be stopped midway.
        start(10000);
        // A routine's speed test that runs meanwhile ends with the stop too.
        final Thread routine = new Thread(new InstructionTask(new MeasurementInstruction("r", MeasurementClass.SPEED, false)));
        routine.start();
        // Waits until near has sent bytes, so the download is under way when the stop arrives.
        await(() -> near.sent.get() > 0);
        ((ISpeedTestService) connection.service).stopSpeedTest();
        // join is bounded at 5 s, so a routine that does not end fails the assertion instead of
        // hanging.
        routine.join(5000);
        assertFalse(routine.isAlive());
        // Sampling the sent count twice, 300 ms apart, shows that transfers have ceased after the
        // stop.
        Thread.sleep(300);
        final long sent = near.sent.get();
        Thread.sleep(300);
        assertEquals(sent, near.sent.get());
        // No JUST_COMPLETED and no error follow the stop.
        assertEquals(List.of("PING_FINISHED", "DL_PREPARING", "DL_STARTED"), events);
    }
}
