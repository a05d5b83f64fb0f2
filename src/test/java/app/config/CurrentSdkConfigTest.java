/*
 * Checks how the SDK fetches its remote config from a local server, stores it and reads it back.
 * setUp starts a fresh LocalSdkServer and stores a Sentry URL on the local host in the SDK
 * preferences, and tearDown closes the server. The first test turns data collection on and runs
 * the scheduled routine job by hand. It waits for the config timestamp, then inspects the outgoing
 * request and a newly constructed MeasurementTestManager that reads what was stored. The second
 * test covers a missing and a malformed response, where every section stays empty and the getters
 * fall back to defaults.
 */
package app.config;

import static app.tasks.TaskEngineTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.jobs.RoutineManagerJobService;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.sdk.domain.model.SdkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.core.identity.ClientIdentity;
import app.sdk.holder.SdkSettings;
import app.sdk.lifecycle.SdkLifecycleManager;
import app.service.speedtest.SpeedTestServiceConnectionTest;
import app.tools.SdkState;
import app.udp.DefaultUdpTest;
import sdkbackend.LocalSdkServer;

@RunWith(RobolectricTestRunner.class)
public class CurrentSdkConfigTest {
    /**
     * A config with hash cur-1 that sets one value in each section the assertions read:
     * background, speed test, video with one zero-weight and one weight-3 test, and UDP with a
     * single test on port 5000.
     */
    private static final String CONFIG = "{\"hash\":\"cur-1\",\"content\":{\"config\":{"
            + "\"background\":{\"location_max_age_ms\":120000,\"five_g_fields_collection_enabled\":true},"
            + "\"speedtest\":{\"test_config\":{\"server_selection_latency_threshold_4g\":70}},"
            + "\"video\":{\"tests\":[{\"name\":\"off\",\"weight\":0},{\"name\":\"yt\",\"weight\":3}]},"
            + "\"udp\":{\"packet_sending_offset_enabled\":false,\"tests\":[{\"port\":5000}]}}}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalSdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SpeedTestServiceConnectionTest.startServer(app);
        // Stored with commit, which writes before returning, so the SDK finds this URL as soon as
        // a test starts it.
        app.getSharedPreferences(SdkSettings.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(SdkSettings.SENTRY_URL, "http://key@127.0.0.1/1").commit();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** A manager made anew, as at the next start of the app: it loads the stored config. */
    private static MeasurementTestManager newManager() throws Exception {
        // The constructor is private, so reflection makes a second manager beside the getInstance
        // singleton; building it runs the same load from storage as a fresh start.
        final Constructor<MeasurementTestManager> constructor = MeasurementTestManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @Test
    public void dataCollectionOnFetchesTheConfigWithTheDeviceParametersAndStoresIt() throws Exception {
        server.put("/config/back", CONFIG);
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.507351);
        location.setLongitude(-0.12775);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        final String identifier = ClientIdentity.getClientIdentifier(app);
        final SdkLifecycleManager lifecycle = SdkLifecycleManager.getInstance();
        lifecycle.setSdkConfig(new SdkConfig(3600000L, true, false));
        // A locale with a decimal comma still sends the coordinates with a point.
        final Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);

        lifecycle.applyConsent(app);
        // The host runs the routine job that data collection ON scheduled.
        final JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        final JobInfo job = scheduler.getPendingJob(RoutineManagerJobService.JOB_ID);
        // The parameters carry the pending job's id and extras, so the service sees the job that
        // applyConsent scheduled; the remaining fields are left null, zero or false.
        Robolectric.setupService(RoutineManagerJobService.class).onStartJob(new JobParameters(null, null,
                job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // The timestamp stays 0 until a config is stored, so a positive value shows the fetch
        // finished; the default locale is put back only after that.
        await(() -> SdkState.Holder.instance.getConfigTimestamp() > 0);
        Locale.setDefault(locale);

        final LocalSdkServer.Request request = server.requests.get(0);
        assertEquals("/config/back", request.path);
        assertEquals("client-1", request.header("X-CLIENT-ID"));
        assertEquals("secret-1", request.header("X-CLIENT-SECRET"));
        // Testing each parameter's presence in the split list keeps the check independent of
        // parameter order. Under Locale.GERMANY the coordinates are rounded to four decimals,
        // 51.507351 to 51.5074, and still use a point; config_hash is empty because no config was
        // stored before this fetch.
        final List<String> query = Arrays.asList(request.query.split("&"));
        for (String parameter : new String[] {"device_id_time=" + identifier, "latitude=51.5074", "longitude=-0.1278",
                "package_name=" + app.getPackageName(), "android_sdk=35", "dc_vrs_code=74.2.2", "config_hash="}) {
            assertTrue(parameter, query.contains(parameter));
        }
        assertEquals("74.2.2", io.sentry.Sentry.getContext().getTags().get("ndc_vrs"));

        // Only a fresh manager shows the config was persisted, since it reads the stored copy
        // rather than the object the fetch produced.
        final MeasurementTestManager loaded = newManager();
        final RemoteConfig config = loaded.config;
        assertEquals(120000L, config.getLocationMaxAgeMs());
        assertTrue(config.isFiveGFieldsEnabled());
        // NETWORK_TYPE_LTE reads the _4g threshold key, 70 here.
        assertEquals(70, config.getServerSelectionLatencyThreshold(TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(70, loaded.cachedTestConfig.json.getInt("server_selection_latency_threshold_4g"));
        // With weights 0 and 3 the off test is never drawn, so chooseTest always returns yt.
        assertEquals("yt", loaded.chooseTest(loaded.loadTests()).json.getString("name"));
        // The UDP section holds a single test, so the random pick is always that one: port 5000
        // with packet sending offset off.
        assertEquals(5000, loaded.pickRandomTest().json.getInt("port"));
        assertFalse(loaded.pickRandomTest().packetSendingOffsetEnabled);

        // Data collection goes to 0: the job is cancelled.
        lifecycle.setSdkConfig(new SdkConfig(3600000L, false, false));
        lifecycle.applyConsent(app);
        assertNull(scheduler.getPendingJob(RoutineManagerJobService.JOB_ID));
    }

    @Test
    public void aFailedOrMalformedResponseLeavesEmptySectionsAndDefaults() throws Exception {
        ClientIdentity.getClientIdentifier(app);
        ClientIdentity.setDataCollection(app, 0);
        // Nothing served: 404, nothing stored. Collection mode 0 sends only the base parameters.
        RoutineService.startSdk(app);
        assertFalse(server.requests.get(0).query.contains("device_id"));
        assertEquals(0L, SdkState.Holder.instance.getConfigTimestamp());
        // With nothing stored, a new manager has an empty root section rather than a null one.
        assertEquals(0, newManager().config.rootConfig.json.length());

        server.put("/config/back", "{\"content\": not json at all");
        // The shared manager is the one whose config startSdk refreshes, so the sections captured
        // here are the ones checked after the malformed fetch.
        final MeasurementTestManager manager = MeasurementTestManager.getInstance();
        final RemoteConfig config = manager.config;
        final ConfigSection testConfig = config.testConfig;
        RoutineService.startSdk(app);
        // A body that fails to parse leaves every section as an empty JSON object, the same state
        // as after the 404.
        for (ConfigSection section : Arrays.asList(config.rootConfig, config.backgroundConfig, config.speedTestConfig,
                config.videoConfig, config.udpConfig)) {
            assertEquals(0, section.json.length());
        }
        // With no speed test section the test config keeps what it had.
        assertSame(testConfig, config.testConfig);
        // Empty sections make the getters return their built-in defaults: a maximum location age
        // of 600000 ms and 5G field collection off.
        assertEquals(600000L, config.getLocationMaxAgeMs());
        assertFalse(config.isFiveGFieldsEnabled());
        // With no UDP tests configured, the pick falls back to DefaultUdpTest.
        assertTrue(manager.pickRandomTest() instanceof DefaultUdpTest);
    }
}
