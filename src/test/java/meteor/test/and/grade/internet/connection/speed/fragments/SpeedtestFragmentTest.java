/*
 * Runs full speed tests from the main screen's speedtest tab against a local speed-test server,
 * once through the new SDK's manual task and once through the current SDK's bound service. `setUp`
 * fakes a Wi-Fi connection and a GPS fix, because the saved result must carry both.
 * `startMainScreen` picks which SDK is on before the activity is built. `tapStart` records each
 * distinct state the tab shows until its bubble hides. The assert helpers share the one
 * `MainActivity` and the DAO, so each test calls them in a fixed order. The saved-row count of 2
 * in the later helpers depends on the two successful tests that run before them.
 */
package meteor.test.and.grade.internet.connection.speed.fragments;

import static app.tasks.TaskEngineTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltatia.sdk.data.task.FrontConfigUpdater;
import com.raltatia.sdk.domain.CollectionSdk;
import com.raltatia.sdk.domain.model.SdkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.command.Commands;
import app.tasks.TaskEngineTest;
import app.performance.ui.SpeedtestResult;
import app.sdk.lifecycle.SdkLifecycleManager;
import app.service.speedtest.SpeedTestServiceConnectionTest;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.dao.SpeedtestDao;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import sdkbackend.LocalSdkServer;
import speedtestservers.LocalSpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedtestFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The DAO reads the same database the app writes, and the helpers use it to check what was
     * saved and how many rows exist.
     */
    private final SpeedtestDao dao = SpeedTestDatabase.getInstance(app).speedtestDao();
    private LocalSpeedTestServer near;
    private LocalSdkServer sdkServer;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run inline on the calling thread, so their work is done before the next step
        // instead of waiting on a background pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        near = new LocalSpeedTestServer();
        final NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection because the saved result's `connectionType` is
        // expected to be "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        // The permission and the simulated fix at 48.14, 11.58 give the saved result its position;
        // `assertShownSavedAndRated` checks the latitude.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.14);
        here.setLongitude(11.58);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
    }

    @After
    public void tearDown() {
        // The SDK config lives in a singleton, so it is reset to keep one test's SDK choice from
        // leaking into the next.
        SdkLifecycleManager.getInstance().setSdkConfig(null);
        near.close();
        // Each test assigns `sdkServer`, so it is non-null here once the test got that far.
        sdkServer.close();
    }

    /** A local SDK server whose back config's manual task tests speedServer; consent given, the back config loaded. */
    private LocalSdkServer serveManualTask(LocalSpeedTestServer speedServer) throws Exception {
        final LocalSdkServer sdkServer = TaskEngineTest.startServer(app);
        // Consent is queued as a command, so `Commands.runSent` must run before the back config is
        // loaded.
        CollectionSdk.INSTANCE.giveDataCollectionConsent(app);
        Commands.runSent(app);
        // The manual task and its speed test on the local server: 0.6 s transfers on 2 threads, 4 probes.
        sdkServer.put("/config/back", "{\"id\":4,\"hash\":\"speed\",\"timestamp\":1,\"bundle\":{\"tasks\":[{\"id\":51,"
                + "\"name\":\"manual\",\"jobs\":[\"CORE\",\"SERVER_SELECTION\",\"LATENCY\",\"DOWNLOAD_SPEED\",\"UPLOAD_SPEED\",\"SEND_RESULTS\"],"
                + "\"schedule\":{\"manual\":true,\"consent_required\":false}}],\"download_config\":{"
                + "\"download_duration_fg\":600,\"download_threads\":2,\"num_pings\":4,\"ping_max_duration\":5000,"
                + "\"ping_timeout\":2000,\"ping_wait_time\":100,\"upload_duration_fg\":600,\"upload_threads\":2,\"upload_timeout\":1000,"
                + "\"test_config\":{\"server_selection_method\":\"latency\",\"primary_servers\":[{\"host\":\"127.0.0.1\","
                + "\"port\":" + speedServer.port() + "}],\"secondary_servers\":[],\"tertiary_servers\":[],"
                + "\"latency_thresholds\":[10,50,40,30,20,10]}}}}");
        // Fetches the back config just served, so the manual task exists before the main screen
        // starts.
        new FrontConfigUpdater().create().updateBackConfig();
        return sdkServer;
    }

    private static MainActivity startMainScreen(boolean currentSdk, boolean newSdk) {
        // The config must be in place before the activity is built, so the screen knows which SDK
        // runs the test. The idle lets the startup work posted on the main looper finish.
        SdkLifecycleManager.getInstance().setSdkConfig(new SdkConfig(3600000L, currentSdk, newSdk));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps start and returns each distinct "status | ping | download | upload" the tab showed until the test ended. */
    private static List<String> tapStart(SpeedtestFragment tab) throws Exception {
        return tapStart(tab, () -> {});
    }

    /** As tapStart; duringTest runs once the test started. */
    private static List<String> tapStart(SpeedtestFragment tab, Runnable duringTest) throws Exception {
        final List<String> shown = new ArrayList<>();
        tab.startButton.performClick();
        // Right after the tap the bubble is visible, which marks the test as running; its turning
        // GONE is what ends the wait below.
        assertEquals(View.VISIBLE, tab.bubble.getVisibility());
        duringTest.run();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            final String now = tab.statusView.getText() + " | " + tab.pingView.getText() + " | "
                    + tab.downloadView.getText() + " | " + tab.uploadView.getText();
            // A snapshot is added only when it differs from the last one, so repeated polls
            // collapse. For example, the list might read "Measuring … | 14 ms |  | ", then "… | 14
            // ms | ↓ 3.2 Mbps | ", and so on.
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now)) shown.add(now);
            return tab.bubble.getVisibility() == View.GONE;
        });
        return shown;
    }

    /** The tab showed latency, then download, then upload as they came; the result saved is the one shown, rated in the history. */
    private void assertShownSavedAndRated(MainActivity activity, String server) throws Exception {
        final SpeedtestFragment tab = activity.speedtestFragment;
        final List<String> shown = tapStart(tab);
        // Latency appears while download and upload are still blank (the two spaces between the
        // pipes), and download appears before upload does. This proves the values were shown as
        // they arrived, not all at the end.
        assertTrue(shown.stream().anyMatch(s -> s.matches("Measuring .* \\| \\d+ ms \\|  \\| ")));
        assertTrue(shown.stream().anyMatch(s -> s.matches(".* \\| \\d+ ms \\| ↓ [\\d.]+ Mbps \\| ")));
        final SpeedtestResult saved = dao.latestResult();
        // The final snapshot must equal the saved row, formatted with the stored download and
        // upload divided by 1000 to one decimal. For example, a saved download of 12345 shows as
        // "↓ 12.3 Mbps".
        assertEquals(String.format("Test finished | %d ms | ↓ %.1f Mbps | ↑ %.1f Mbps", saved.latency,
                saved.download / 1000f, saved.upload / 1000f), shown.get(shown.size() - 1));
        assertTrue(saved.latency > 0 && saved.download > 0 && saved.upload > 0);
        assertEquals(server, saved.title);
        assertEquals("WIFI", saved.connectionType);
        assertEquals(48.14, saved.latitude, 1e-9);
        // The map adds a marker keyed by the new result's id.
        assertTrue(activity.mapFragment.mapManager.markers.containsKey(saved.id));
        // The tab is ready again 4 s after the test.
        assertFalse(tab.startButton.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(tab.startButton.isShown());

        // Tab 2 opens the history list. Its first row shows the same download text as the tab and
        // a non-empty rating. Tab 0 is selected again so the later helpers work on the speedtest
        // tab.
        activity.tabLayout.tabs.get(2).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView.ViewHolder row = ((RecyclerView) activity.findViewById(R.id.historyList)).holders.get(0);
        assertEquals(tab.downloadView.getText(), ((TextView) row.itemView.findViewById(R.id.resultDownload)).getText());
        assertFalse(((TextView) row.itemView.findViewById(R.id.resultRating)).getText().toString().isEmpty());
        activity.tabLayout.tabs.get(0).view.performClick();
    }

    /** A server that refuses the path: the tab shows the error and its start button, and nothing is saved. */
    private void assertARefusedTestIsNotSaved(SpeedtestFragment tab, String path) throws Exception {
        // The local server refuses this path, so the test fails at that stage.
        near.refuse(path);
        tapStart(tab);
        assertFalse(tab.appsLayout.isShown());
        assertEquals("The test failed; try again", tab.statusView.getText().toString());
        assertTrue(tab.startButton.isShown());
        // Still 2 rows: one from `assertShownSavedAndRated` and one from the late-upload test. A
        // refused test adds none, so this helper must run after those two.
        assertEquals(2, dao.getCount());
    }

    /**
     * A server that answers uploads after the test's upload time and its 1 s timeout: the upload keeps
     * the bytes it sent and the test is saved. Tips during the test gives no apps hint; after it, it does.
     */
    private void assertALateUploadAnswerKeepsTheUpload(MainActivity activity) throws Exception {
        final SpeedtestFragment tab = activity.speedtestFragment;
        PreferencesManager.getInstance().getPreferences().edit().putBoolean("pref_monster_dialog_pro", true).commit();
        // Uploads are answered only after 1500 ms, so the upload stage ends before any answer
        // arrives.
        near.answerUploadsAfter(1500);
        final View tips = activity.findViewById(R.id.monsterButton);
        // The tips button is tapped while the test runs. The dialog then shows the in-test title,
        // not the apps list.
        final List<String> shown = tapStart(tab, () -> {
            tips.performClick();
            assertFalse(tab.monsterDialog != null && tab.monsterDialog.titleView.getText().toString().equals("Your apps"));
            assertTrue(tab.monsterDialog.isShowing());
            assertEquals("Testing your connection", tab.monsterDialog.titleView.getText().toString());
        });
        assertTrue(shown.get(shown.size() - 1).matches("Test finished \\| \\d+ ms \\| ↓ [\\d.]+ Mbps \\| ↑ [\\d.]+ Mbps"));
        assertTrue(dao.latestResult().upload > 0);
        // The late upload still counts: the row is saved with a positive upload, which makes the
        // second row.
        assertEquals(2, dao.getCount());
        tips.performClick();
        // After the test, the same button opens the dialog with the apps title.
        assertEquals("Your apps", tab.monsterDialog.titleView.getText().toString());
        // Waiting the 4 s lets the start button return before the refused-test helpers tap it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void withTheNewSdkATappedTestShowsItsValuesAsTheyComeAndIsSavedAndRated() throws Exception {
        // The new SDK runs the test through the manual task whose config points at `near`.
        sdkServer = serveManualTask(near);
        final MainActivity activity = startMainScreen(false, true);
        // Under the new SDK, the saved title is the server's host and port.
        assertShownSavedAndRated(activity, "127.0.0.1:" + near.port());
        assertALateUploadAnswerKeepsTheUpload(activity);
        assertARefusedTestIsNotSaved(activity.speedtestFragment, "/upload");
        assertARefusedTestIsNotSaved(activity.speedtestFragment, "/download");
        // A server selection that fails, before any latency, ends the test too.
        assertARefusedTestIsNotSaved(activity.speedtestFragment, "/latency");
    }

    @Test
    public void withTheCurrentSdkATappedTestRunsThroughItsBoundService() throws Exception {
        // The current SDK is served a speed test with two servers. `far` refuses latency probes,
        // so selection should settle on `near`, whose saved title is "near".
        sdkServer = SpeedTestServiceConnectionTest.startServer(app);
        final LocalSpeedTestServer far = new LocalSpeedTestServer();
        far.refuse("/latency");
        SpeedTestServiceConnectionTest.serveSpeedTest(app, sdkServer, 600, far, near);
        final MainActivity activity = startMainScreen(true, false);
        assertShownSavedAndRated(activity, "near");
        assertALateUploadAnswerKeepsTheUpload(activity);
        assertARefusedTestIsNotSaved(activity.speedtestFragment, "/upload");
        assertARefusedTestIsNotSaved(activity.speedtestFragment, "/download");
        // `far` is created in this test, so it is closed here; `tearDown` closes only `near` and
        // `sdkServer`.
        far.close();
    }
}
