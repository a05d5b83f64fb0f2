/*
 * Exercises MainActivity under Robolectric with its real database and preferences. Saved speed
 * test results drive the history list, the map markers and the rate prompt, and tab selection
 * drives the per-tab hints. setUp runs result loading inline and marks the agreement as seen. Each
 * test then starts the activity, idles the main looper so loaded results arrive, and inspects
 * views and fields directly, including the markers on the map delegate. save() dates each result
 * by age, and the ages each test picks fall on either side of the time limits it checks.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.internal.IMarkerDelegate;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.map.GoogleMapManager;
import app.performance.model.PerformanceConfig;
import app.performance.ui.AppChoice;
import app.performance.ui.SpeedtestResult;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.StartApp;
import meteor.test.and.grade.internet.connection.speed.dao.SpeedtestDao;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.feature.loadconfig.LoadConfigActivity;
import meteor.test.and.grade.internet.connection.speed.fragments.SpeedtestFragment;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These are durations in milliseconds, so DAY is 86 400 000.
     */
    private static final long HOUR = 3_600_000L, DAY = 24 * HOUR;

    private SharedPreferences prefs;
    private SpeedtestDao dao;

    @Before
    public void setUp() {
        // Result loading runs at once; its answer still comes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        prefs = PreferencesManager.getInstance().getPreferences();
        // Written before any activity is built, so MainActivity starts as it would for a returning
        // user.
        prefs.edit().putBoolean("pref_has_user_seen_agreement_activity", true).commit();
        dao = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).speedtestDao();
    }

    /**
     * Saves a result made age milliseconds ago. Latitude grows by one degree per day of age (3
     * days gives 51.1, 2 hours about 48.18), so different results never share a marker spot. The
     * title is the download divided by 1000, so 30000 gives "30". Tests read result.id afterwards
     * and rely on insert having set it.
     */
    private SpeedtestResult save(long age, long download, long upload, long latency) {
        SpeedtestResult result = new SpeedtestResult();
        result.timestamp = System.currentTimeMillis() - age;
        result.download = download;
        result.upload = upload;
        result.latency = latency;
        result.latitude = 48.1 + age / (double) DAY;
        result.longitude = 11.5;
        result.title = String.valueOf(download / 1000);
        dao.insert(result);
        return result;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start and resume, and the idle then delivers
        // the results loaded along the way.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void selectTab(MainActivity activity, int tab) {
        // Clicks the tab's own view as a user would, so the selection listener runs, then idles
        // for any work it posts.
        activity.tabLayout.tabs.get(tab).view.performClick();
        idle();
    }

    private static List<Long> markerIds(MainActivity activity) {
        List<Long> ids = new ArrayList<>();
        // Markers are read in the delegate's list order, and each tag is the SpeedtestResult the
        // marker shows.
        for (IMarkerDelegate marker : activity.mapFragment.mapManager.map.delegate.markers) ids.add(((SpeedtestResult) marker.tag).id);
        return ids;
    }

    @Test
    public void returningUserReachesTheMainScreenWithItsThreeTabs() throws Exception {
        // Because setUp stored the agreement flag, the loader is expected to open MainActivity
        // rather than the agreement screen.
        Activity loader = Robolectric.buildActivity(LoadConfigActivity.class).setup().get();
        Intent next = StartApp.awaitNext(loader);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Built with the loader's intent so that any extras it carries reach MainActivity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        List<String> titles = new ArrayList<>();
        for (TabLayout.Tab tab : activity.tabLayout.tabs) titles.add(tab.view.getText().toString());
        assertEquals(List.of("Speed test", "Map", "History"), titles);
        // The first tab is selected at start: its start button is visible and the map's view is
        // not.
        assertTrue(activity.speedtestFragment.startButton.isShown());
        assertFalse(activity.mapFragment.getView().isShown());
        // The toolbar's button opens the drawer.
        assertFalse(activity.navigationView.isShown());
        // Clicks every ImageButton child of the toolbar, which is where its navigation button
        // sits.
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof ImageButton) activity.toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.navigationView.isShown());
        // Its one item opens the data-collection settings and closes the drawer.
        TextView item = (TextView) activity.navigationView.getChildAt(1);
        assertEquals("Data collection", item.getText().toString());
        item.performClick();
        assertEquals(SettingsDataCollectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.navigationView.isShown());
    }

    @Test
    public void eachTabShowsItsHintOnceAndStoresItsFlag() {
        MainActivity activity = start();
        // The test start hint shows on the first start only.
        assertTrue(activity.speedtestFragment.monsterDialog.isShowing());
        // The start hint stores its flag as soon as it is shown.
        assertTrue(prefs.getBoolean("pref_monster_dialog_start", false));
        // One hint view, held by monsterDialogManager, serves every tab, so the same reference is
        // checked after each selection.
        View hint = activity.monsterDialogManager.hintView;

        selectTab(activity, 1);
        assertTrue(hint.isShown());
        // Each press of the monster button shows the next hint page for the tab. The map tab has
        // two pages, and the hint view is gone after the last one.
        activity.findViewById(R.id.monsterButton).performClick();
        assertEquals("You are all set", activity.monsterDialog.titleView.getText().toString());
        activity.findViewById(R.id.monsterButton).performClick();
        assertEquals("Your tests on the map", activity.monsterDialog.titleView.getText().toString());
        assertFalse(hint.isShown());

        selectTab(activity, 2);
        assertTrue(hint.isShown());
        activity.findViewById(R.id.monsterButton).performClick();
        assertEquals("Your test history", activity.monsterDialog.titleView.getText().toString());
        // After the map and history hints have been seen, all three flags are stored.
        assertTrue(prefs.getBoolean("pref_monster_dialog_pro", false) && prefs.getBoolean("pref_monster_dialog_dashboard", false)
                && prefs.getBoolean("pref_monster_dialog_history", false));

        // With the flags stored, revisiting either tab shows no hint.
        selectTab(activity, 1);
        assertFalse(hint.isShown());
        selectTab(activity, 2);
        assertFalse(hint.isShown());
        // Closing the monster turns it off for good; the start hint too was shown once only.
        activity.findViewById(R.id.monsterClose).performClick();
        MainActivity again = start();
        assertFalse(again.monsterDialogManager.monsterView.isShown());
        assertNull(again.speedtestFragment.monsterDialog);
    }

    @Test
    public void historyRatesSavedResultsAndASwipeDeletesRowAndMarker() {
        // Results are saved oldest first, 3, 2 and 1 hours ago, each with figures aimed at one
        // rating.
        SpeedtestResult awesome = save(3 * HOUR, 30000, 5000, 20);
        SpeedtestResult ok = save(2 * HOUR, 3500, 1500, 150);
        SpeedtestResult poor = save(HOUR, 500, 100, 900);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        selectTab(activity, 2);
        RecyclerView list = activity.findViewById(R.id.historyList);
        List<String> ratings = new ArrayList<>();
        for (RecyclerView.ViewHolder row : list.holders) ratings.add(((TextView) row.itemView.findViewById(R.id.resultRating)).getText().toString());
        // Rows come newest first, so the poor result saved an hour ago heads the list.
        assertEquals(List.of("Poor", "OK", "Awesome"), ratings);
        // Row 2 holds the awesome result, and its download figure takes the awesome color.
        TextView download = list.holders.get(2).itemView.findViewById(R.id.resultDownload);
        assertEquals(activity.getColor(R.color.performance_awesome), download.getCurrentTextColor());
        // Markers follow the same newest-first order.
        assertEquals(List.of(poor.id, ok.id, awesome.id), markerIds(activity));

        // Swipe the middle row to the left, past half its width.
        View row = list.getChildAt(1);
        // The finger starts 5 pixels inside the right edge and moves to x = 5, crossing nearly the
        // full width, well past half.
        float y = row.getTop() + row.getHeight() / 2f, right = row.getWidth() - 5;
        long now = SystemClock.uptimeMillis();
        // All three events share one down time and are 50 ms apart, which gives the move a speed.
        // The last argument, 0, is the meta state.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5, y, 0));
        idle();

        // The swipe removes the result from the database, the list and the map: from both the
        // delegate's markers and the manager's id map.
        assertEquals(2, dao.getCount());
        assertEquals(2, list.getChildCount());
        assertEquals(List.of(poor.id, awesome.id), markerIds(activity));
        assertFalse(activity.mapFragment.mapManager.markers.containsKey(ok.id));
        // A tap opens the result's details.
        list.getChildAt(0).performClick();
        // The details screen is opened for a result, so the tap is read from the for-result queue.
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(poor.id, details.getLongExtra("SPEEDTEST_ID", -1));
        // Back from the details, the rows still answer.
        controller.pause().resume();
        shadowOf(activity).clearNextStartedActivities();
        list.getChildAt(0).performClick();
        assertEquals(poor.id, shadowOf(activity).getNextStartedActivity().getLongExtra("SPEEDTEST_ID", -1));
    }

    @Test
    public void aFinishedTestShowsEachAppsRatingAndTheTipsButtonTheAppsHint() {
        // This flag is stored beforehand so that the tips button shows the apps hint asserted
        // below.
        prefs.edit().putBoolean("pref_monster_dialog_pro", true).commit();
        MainActivity activity = start();
        SpeedtestFragment tab = activity.speedtestFragment;
        // The tester hands the saved result to the tab that started the test.
        tab.startButton.setVisibility(View.INVISIBLE);
        // The result is saved now with 5000 down, 4500 up and 40 latency, and the tab rates it for
        // each app.
        tab.onFinished(save(0, 5000, 4500, 40));
        List<String> apps = new ArrayList<>();
        for (int i = 0; i < tab.appsLayout.getChildCount(); i++) apps.add(((TextView) tab.appsLayout.getChildAt(i)).getText().toString());
        // The tab shows one line per app: its name and its rating for this result.
        assertEquals(List.of("Video Streaming: OK", "Video Calls: Awesome"), apps);
        assertTrue(tab.appsLayout.isShown());

        activity.findViewById(R.id.monsterButton).performClick();
        assertEquals("Your apps", tab.monsterDialog.titleView.getText().toString());

        // Apps stored at positions 0 and 2 come in that order, the gap closed.
        SQLiteDatabase db = SpeedTestDatabase.getInstance(activity).getWritableDatabase();
        // Rows are written straight into app_choice with bound parameters, bypassing the app's own
        // code, to set positions 0 and 2.
        db.execSQL("insert into app_choice (name, position) values (?, ?)", new Object[]{"Video Calls", 0});
        db.execSQL("insert into app_choice (name, position) values (?, ?)", new Object[]{"Video Streaming", 2});
        List<String> ordered = new ArrayList<>();
        for (AppChoice choice : PerformanceConfig.getChoices(activity)) ordered.add(choice.app.appName);
        assertEquals(List.of("Video Calls", "Video Streaming"), ordered);
    }

    @Test
    public void mapShowsMarkersOfTheChosenTimeframeOnly() {
        // Ages of 2 hours and 3, 20 and 60 days give one result in each timeframe: day, week,
        // month and older.
        SpeedtestResult today = save(2 * HOUR, 10000, 2000, 60);
        SpeedtestResult thisWeek = save(3 * DAY, 10000, 2000, 60);
        SpeedtestResult thisMonth = save(20 * DAY, 10000, 2000, 60);
        SpeedtestResult older = save(60 * DAY, 10000, 2000, 60);
        MainActivity activity = start();
        selectTab(activity, 1);
        // Before any filter is clicked, the default timeframe keeps the 3-day-old result and drops
        // the 20-day-old one.
        assertEquals(List.of(today.id, thisWeek.id), markerIds(activity));

        activity.findViewById(R.id.filterDay).performClick();
        idle();
        assertEquals(List.of(today.id), markerIds(activity));
        activity.findViewById(R.id.filterAll).performClick();
        idle();
        assertEquals(List.of(today.id, thisWeek.id, thisMonth.id, older.id), markerIds(activity));
        activity.findViewById(R.id.filterMonth).performClick();
        idle();
        // Month keeps the 20-day-old result but not the 60-day-old one.
        assertEquals(List.of(today.id, thisWeek.id, thisMonth.id), markerIds(activity));
        assertTrue(activity.findViewById(R.id.filterMonth).isSelected());
        // The chosen filter is marked selected and stored in the preferences.
        assertEquals(PreferencesManager.MapFilter.MONTH, PreferencesManager.getInstance().getMapFilter());
    }

    /**
     * Dismisses the open dialog, reports the latest saved result as finished, and advances the
     * main looper clock by 600 ms so a delayed prompt can appear. It returns whether a dialog is
     * showing afterwards.
     */
    private boolean prompted(MainActivity activity) {
        activity.monsterDialog.dismiss();
        activity.onSpeedtestFinished(dao.latestResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity.monsterDialog.isShowing();
    }

    @Test
    public void ratePromptNeedsFiveTestsThreeDaysAndAWeekSinceItWasLastShown() {
        // The activity starts before anything is saved, so these results reach it only through
        // prompted(), which reads the latest one from the DAO.
        MainActivity activity = start();
        // The first test is two days old and three more are an hour old, four tests in all.
        save(2 * DAY, 10000, 2000, 60);
        for (int i = 0; i < 3; i++) save(HOUR, 10000, 2000, 60);
        assertFalse(prompted(activity)); // four tests
        // The fifth test meets the count, so now the age of the oldest test is what blocks the
        // prompt.
        save(HOUR, 10000, 2000, 60);
        assertFalse(prompted(activity)); // first test two days ago
        // A sixth test, four days old, meets the age limit, which leaves only the last-asked time
        // to block.
        save(4 * DAY, 10000, 2000, 60);
        prefs.edit().putLong("pref_monster_dialog_rate_asked_time", System.currentTimeMillis() - 6 * DAY).commit();
        assertFalse(prompted(activity)); // asked six days ago
        // Eight days ago is more than a week ago, so the prompt shows.
        prefs.edit().putLong("pref_monster_dialog_rate_asked_time", System.currentTimeMillis() - 8 * DAY).commit();
        assertTrue(prompted(activity));
        assertEquals("How do you like the app?", activity.monsterDialog.titleView.getText().toString());
        // Showing the prompt stores the current time as the last-asked time.
        assertTrue(System.currentTimeMillis() - prefs.getLong("pref_monster_dialog_rate_asked_time", 0) < 5000);
        // Rating is possible once a star is chosen.
        assertFalse(activity.monsterDialog.positiveButton.isEnabled());
        ((ViewGroup) activity.rateDialog.contentView).getChildAt(3).performClick();
        assertTrue(activity.monsterDialog.positiveButton.isEnabled());
        activity.monsterDialog.positiveButton.performClick();
        // Confirming stores the rated flag, which alone now blocks the prompt while every other
        // condition still holds.
        assertTrue(prefs.getBoolean("pref_monster_dialog_rated", false));
        assertFalse(prompted(activity)); // rated
    }

    @Test
    public void deniedLocationShowsASnackbarAndKeepsTheDefaultCamera() {
        // Without the permission the device's last location is not read.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity activity = start();
        assertNull(activity.lastLocation);
        // Request code 1 is the one answered below with a denial.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        selectTab(activity, 1);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(MainActivity.PermissionStatus.PERMISSION_DENIED, activity.locationPermission);
        // The snackbar is taken to be the last child added to rootView.
        TextView snackbar = (TextView) activity.rootView.getChildAt(activity.rootView.getChildCount() - 1);
        assertEquals(activity.getString(R.string.please_grant_location_permission), snackbar.getText().toString());
        // No location was ever applied, so the camera stays at GoogleMapManager.DEFAULT_LOCATION
        // with zoom 0.
        assertEquals(GoogleMapManager.DEFAULT_LOCATION, activity.mapFragment.mapManager.map.delegate.camera.target);
        assertEquals(0f, activity.mapFragment.mapManager.map.delegate.camera.zoom, 0f);

        // Connectivity changes reach the activity.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(MainActivity.ConnectionState.CONNECTED, activity.connectionState);
    }
}
