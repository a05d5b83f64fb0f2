/*
 * Drives the launcher activity through config loading against a local SDK server. `setUp` starts a
 * fresh server and clears the loaded SDK config, so each load begins with nothing in memory.
 * `loadConfig` marks the agreement as seen, starts the activity and polls until it finishes. The
 * tests then check the config that was applied, the commands sent and the refresh alarm. The tests
 * also cover a 304 reply that keeps the stored config, the refresh alarm re-running the update,
 * and falling back to a stored config or disabling the SDK when no server answers.
 * `refreshAlarmDelay` reads the next alarm and checks that it targets `FrontConfigAlarmReceiver`.
 */
package meteor.test.and.grade.internet.connection.speed.feature.loadconfig;

import static app.tasks.TaskEngineTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.raltatia.sdk.domain.CollectionSdk;
import com.raltatia.sdk.domain.model.SdkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.command.Commands;
import app.command.SetCollectionConsentCommand;
import app.command.StartCollectionCommand;
import app.core.identity.ClientIdentity;
import app.sdk.holder.SdkComponents;
import app.sdk.holder.SdkSettings;
import app.command.JobCallback;
import app.sdk.lifecycle.SdkLifecycleManager;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.migration.FrontConfigAlarmReceiver;
import sdkbackend.LocalSdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoadConfigActivityTest {
    /**
     * Front config with hash "front-1", both SDKs enabled and a 3,600,000 ms refresh period. The
     * hash is what a later request sends back as If-None-Match.
     */
    private static final String FRONT = "{\"id\":7,\"hash\":\"front-1\",\"timestamp\":1,\"bundle\":{\"sdk_config\":"
            + "{\"current_sdk_enabled\":true,\"new_sdk_enabled\":true,\"refresh_period_in_millis\":3600000}}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalSdkServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalSdkServer();
        // The lifecycle manager is a singleton shared across tests, so its config is cleared to
        // make the next load fetch again.
        SdkLifecycleManager.getInstance().setSdkConfig(null);
    }

    @After
    public void tearDown() {
        // The server is closed after each test. One test closes it early to simulate a server that
        // is gone.
        server.close();
    }

    private void pointSdkAt(String url) {
        // The endpoint and client id go into the SDK's own preferences. `commit` writes
        // synchronously, so the activity started next reads them.
        app.getSharedPreferences(SdkSettings.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(SdkSettings.API_ENDPOINT, url).putString(SdkSettings.CLIENT_ID, "client-1").commit();
    }

    /** Starts the launcher after the agreement was seen and waits until config loading finishes it. */
    private LoadConfigActivity loadConfig(boolean consentGiven) throws InterruptedException {
        // Without this flag the launcher sends the user to `AgreementActivity` and finishes at
        // once, as `firstStartShowsTheAgreement` shows.
        PreferencesManager.getInstance().getPreferences().edit()
                .putBoolean("pref_has_user_seen_agreement_activity", true).commit();
        final Intent intent = new Intent(app, LoadConfigActivity.class).putExtra("INTENT_KEY_CONSENT_GIVEN", consentGiven);
        final LoadConfigActivity activity = Robolectric.buildActivity(LoadConfigActivity.class, intent).setup().get();
        // Loading runs off the main thread. The loop sleeps 20 ms and idles the main looper so
        // posted results get handled, and it gives up after 10 s so a stuck load fails the assert
        // instead of hanging.
        final long deadline = System.currentTimeMillis() + 10_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("config loading did not finish", activity.isFinishing());
        return activity;
    }

    private long refreshAlarmDelay(long before) {
        final ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(FrontConfigAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm's delay is measured from the caller's `before` time. A one-hour refresh that
        // starts at T should fire at T+3,600,000 ms plus however long the load took.
        return alarm.triggerAtTime - before;
    }

    @Test
    public void firstStartShowsTheAgreement() {
        // No agreement flag is set, so this is the first-start path.
        final LoadConfigActivity activity = Robolectric.buildActivity(LoadConfigActivity.class).setup().get();
        assertEquals(AgreementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadsTheFrontConfigFromTheServerAndAppliesConsent() throws Exception {
        server.put("/config/front", FRONT);
        pointSdkAt(server.url());
        final long before = System.currentTimeMillis();
        loadConfig(true);

        // The first request carries the client id stored by `pointSdkAt`.
        assertEquals("client-1", server.requests.get(0).header("Client-Id"));
        // `SdkConfig(3600000L, true, true)` mirrors the refresh period and the two enabled flags
        // in FRONT.
        assertEquals(new SdkConfig(3600000L, true, true), SdkLifecycleManager.getInstance().getSdkConfig());
        assertEquals("front-1", SdkComponents.INSTANCE.getConfigRepository().getConfig().getHash());
        // Consent and enabling go to the SDK's service as commands.
        final List<JobCallback> sent = Commands.takeSent(app);
        assertTrue(sent.contains(new SetCollectionConsentCommand(SdkComponents.INSTANCE, true)));
        assertTrue(sent.contains(StartCollectionCommand.INSTANCE));
        assertEquals(PreferencesManager.DataCollection.ON.value, ClientIdentity.getDataCollection(app));
        final long delay = refreshAlarmDelay(before);
        // The window allows up to 5 s between `before` and the moment the alarm was set.
        assertTrue(delay >= 3600000L && delay < 3600000L + 5000);

        // The next load sends the stored hash; the server's 304 keeps the stored config.
        SdkLifecycleManager.getInstance().setSdkConfig(null);
        loadConfig(false);
        assertEquals("front-1", server.requests.get(1).header("If-None-Match"));
        assertEquals(new SdkConfig(3600000L, true, true), SdkLifecycleManager.getInstance().getSdkConfig());

        // The refresh alarm's broadcast runs the update again.
        final ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // Sending the alarm's PendingIntent directly fires the refresh broadcast without advancing
        // the clock. The loop waits for the third request, which arrives from a background thread.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        final long deadline = System.currentTimeMillis() + 10_000;
        while (server.requests.size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(3, server.requests.size());

        // With no config loaded, the refresh waits for the update's end, which a 304 is too.
        SdkLifecycleManager.getInstance().setSdkConfig(null);
        shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> server.requests.size() == 4 && Thread.getAllStackTraces().values().stream()
                .flatMap(java.util.Arrays::stream).noneMatch(frame -> frame.getClassName().endsWith("ConfigUpdateTask")));
    }

    @Test
    public void withoutAServerTheStoredConfigIsUsedOrTheSdkIsDisabled() throws Exception {
        // Nothing stored and no endpoint: the SDK is disabled and the next try is a day on.
        CollectionSdk.INSTANCE.giveDataCollectionConsent(app);
        long before = System.currentTimeMillis();
        loadConfig(true);
        assertNull(SdkLifecycleManager.getInstance().getSdkConfig());
        assertFalse(CollectionSdk.INSTANCE.isEnabled(app));
        long delay = refreshAlarmDelay(before);
        // In that case the next attempt is set one day (86,400,000 ms) after `before`, again with
        // 5 s of slack.
        assertTrue(delay >= TimeUnit.DAYS.toMillis(1) && delay < TimeUnit.DAYS.toMillis(1) + 5000);

        // A stored config and a server that is gone: the stored config is used.
        server.put("/config/front", FRONT);
        pointSdkAt(server.url());
        // This load succeeds and stores FRONT. Closing the server afterwards makes the next load
        // fail to reach it.
        loadConfig(true);
        server.close();
        SdkLifecycleManager.getInstance().setSdkConfig(null);
        before = System.currentTimeMillis();
        loadConfig(true);
        // The stored config is applied even though the server is gone, and the refresh uses its
        // one-hour period.
        assertEquals(new SdkConfig(3600000L, true, true), SdkLifecycleManager.getInstance().getSdkConfig());
        delay = refreshAlarmDelay(before);
        assertTrue(delay >= 3600000L && delay < 3600000L + 5000);
    }
}
