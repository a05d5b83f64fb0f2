/*
 * Tests the task engine end to end. The local SDK server serves back configs, the back-config
 * initialiser or FrontConfigUpdater loads them, and assertions read the result, task and config
 * repositories, the alarms and the server's requests. The class also holds the helpers that other
 * test classes import: startServer, await, recordErrors, backConfig and task.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.raltatia.sdk.data.task.FrontConfigUpdater;
import com.raltatia.sdk.data.task.TaskSdkService;
import com.raltatia.sdk.domain.CollectionSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.command.Commands;
import app.sdk.holder.SdkComponents;
import app.sdk.holder.SdkSettings;
import app.sdk.job.JobResult;
import sdk.secret.job.ResultReporter;
import sdkbackend.LocalSdkServer;

@RunWith(RobolectricTestRunner.class)
public class TaskEngineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkComponents sdk = SdkComponents.INSTANCE;
    private LocalSdkServer server;

    /** A local SDK server that the SDK's endpoint setting points at. */
    public static LocalSdkServer startServer(Application app) throws Exception {
        final LocalSdkServer server = new LocalSdkServer();
        // Points the API endpoint at the new server with a synchronous commit, so the SDK reaches
        // this server from its first request.
        app.getSharedPreferences(SdkSettings.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(SdkSettings.API_ENDPOINT, server.url()).commit();
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = startServer(app);
    }

    @After
    public void tearDown() {
        server.close();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart (about 10 s), and then checks once more. The
        // condition is evaluated many times, so it should only read state.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Records each task error that the SDK reports, as "task:job:message". */
    public static List<String> recordErrors() {
        final List<String> errors = new CopyOnWriteArrayList<>();
        // Sets the listener into the reporter's holder, which replaces whatever listener was
        // there; only onDataUpdate records anything.
        SdkComponents.INSTANCE.getResultReporter().getHolder().set(new ResultReporter.Listener() {
            public void onResult(String taskId, String taskName, JobResult result) {}
            public void onComplete(String taskId, JobResult result) {}
            public void onCancel(String taskId) {}
            public void onDataUpdate(String taskId, String name, String data) {
                errors.add(taskId + ":" + name + ":" + data);
            }
        });
        return errors;
    }

    public static String backConfig(String hash, String task) {
        // Wraps the given task JSON, or several tasks joined with commas, into a back config with
        // id 2, timestamp 1 and the given hash.
        return "{\"id\":2,\"hash\":\"" + hash + "\",\"timestamp\":1,\"bundle\":{\"tasks\":[" + task + "]}}";
    }

    public static String task(int id, String name, long initialDelay, int repeatCount, boolean consentRequired) {
        // Builds an INTERVAL task with one UPDATE_CONFIG job and a 60 s repeat period.
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"jobs\":[\"UPDATE_CONFIG\"],\"schedule\":{\"type\":\"INTERVAL\","
                + "\"initial_delay\":" + initialDelay + ",\"repeat_period\":60000,\"repeat_count\":" + repeatCount
                + ",\"consent_required\":" + consentRequired + "}}";
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    @Test
    public void theBundledConfigRunsItsUpdateConfigTaskAndSchedulesTheNextRun() throws Exception {
        CollectionSdk.INSTANCE.giveDataCollectionConsent(app);
        Commands.runSent(app);
        // Taken before the update starts, so it bounds from below the time the next alarm is
        // measured against.
        final long before = System.currentTimeMillis();

        // Loading the bundled config gives hash bundled-1; its update-config task then asks the
        // server for /config/back.
        sdk.getBackConfigInitialiser().updateConfig(true);

        await(() -> !sdk.getResultRepository().getAll().isEmpty());
        final JobResult result = sdk.getResultRepository().getAll().get(0);
        assertEquals("UPDATE_CONFIG", result.getType());
        assertEquals(1L, result.getTaskId());
        assertEquals("bundled-1", sdk.getConfigRepository().getDefaultConfig().getHash());
        // The job asked the server for the back config.
        assertEquals("/config/back", server.requests.get(0).path);
        // Rescheduled by its interval: the next run's alarm is a day on.
        await(() -> nextAlarm() != null);
        final long delay = nextAlarm().triggerAtTime - before;
        // Fires between one day and one day plus 10 s after the start of the test.
        assertTrue(delay >= 86_400_000L && delay < 86_400_000L + 10_000);
        // The alarm is exactly one day after the task's last successful execution.
        assertEquals(86_400_000L + sdk.getTaskRepository().findByName("update-config").schedule
                .getLastSuccessfulExecutionTime(), nextAlarm().triggerAtTime);
    }

    @Test
    public void aServerTaskWithoutConsentRunsOnceSavesNothingAndACustomTaskIsRemoved() throws Exception {
        // No delay, repeat count 0 and no consent required; consent is also never given in this
        // test.
        server.put("/config/back", backConfig("server-1", task(21, "custom-once", 0, 0, false)));

        new FrontConfigUpdater().create().updateBackConfig();

        assertEquals("server-1", sdk.getConfigRepository().getDefaultConfig().getHash());
        // Its UPDATE_CONFIG job asks again (304 now), and the task goes after its only run.
        await(() -> server.requests.size() >= 2 && sdk.getTaskRepository().findByName("custom-once") == null);
        // The second request carries the stored hash as If-None-Match.
        assertEquals("server-1", server.requests.get(1).header("If-None-Match"));
        // No consent was given, so the run stored no result.
        assertTrue(sdk.getResultRepository().getAll().isEmpty());
    }

    @Test
    public void aCustomTaskThatUsedUpItsRepeatCountWithConsentIsRemoved() throws Exception {
        CollectionSdk.INSTANCE.giveDataCollectionConsent(app);
        Commands.runSent(app);
        // The task runs once at once with consent, so the run uses up its repeat count of 1.
        server.put("/config/back", backConfig("server-3", task(22, "custom-now", 0, 1, true)));

        new FrontConfigUpdater().create().updateBackConfig();

        await(() -> !sdk.getResultRepository().getAll().isEmpty() && sdk.getTaskRepository().findByName("custom-now") == null);
        assertEquals(22L, sdk.getResultRepository().getAll().get(0).getTaskId());
    }

    @Test
    public void aLaterTaskRunsWhenItsAlarmFires() throws Exception {
        CollectionSdk.INSTANCE.giveDataCollectionConsent(app);
        Commands.runSent(app);
        // Delayed by 1.5 s, so the task is scheduled as an alarm instead of running at once.
        server.put("/config/back", backConfig("server-2", task(31, "later", 1500, 1, true)));
        new FrontConfigUpdater().create().updateBackConfig();

        await(() -> nextAlarm() != null);
        final Task stored = sdk.getTaskRepository().findByName("later");
        assertEquals(stored.schedule.getScheduleExecutionTime(), nextAlarm().triggerAtTime);
        assertTrue(sdk.getResultRepository().getAll().isEmpty());

        // Waits until the trigger time, so the task is due when the alarm is sent; max keeps the
        // sleep from going negative.
        Thread.sleep(Math.max(0, nextAlarm().triggerAtTime - System.currentTimeMillis()));
        // Under Robolectric, sending the PendingIntent only records a started service; the service
        // is then created and given the command by hand.
        nextAlarm().operation.send();
        final Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TaskSdkService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(TaskSdkService.class, started).create().startCommand(0, 1);

        await(() -> !sdk.getResultRepository().getAll().isEmpty());
        assertEquals(31L, sdk.getResultRepository().getAll().get(0).getTaskId());
    }

    @Test
    public void withoutConsentOnlyATaskThatNeedsNoneHasItsTriggersEnabled() throws Exception {
        // The template is swapped in for the jobs key, so each task's execute_triggers entry lands
        // just before its jobs.
        final String trigger = "\"execute_triggers\":[\"%s\"],\"jobs\"";
        server.put("/config/back", backConfig("server-4",
                task(23, "needs", 60000, 1, true).replace("\"jobs\"", String.format(trigger, "POWER_CONNECTED")) + ","
                + task(24, "free", 60000, 1, false).replace("\"jobs\"", String.format(trigger, "SCREEN_ON"))));

        new FrontConfigUpdater().create().updateBackConfig();

        // Without consent, the power trigger of the task that needs consent gets no callback,
        // while the screen trigger of the task that needs none does.
        assertNull(sdk.getTriggerFactory().powerState.getCallback());
        assertNotNull(sdk.getTriggerFactory().screenState.getCallback());
    }

    @Test
    public void aJobErrorStopsItsTaskAndAnUploadWithNoServerEndsInError() throws Exception {
        // The error listener is set before the config is loaded, so reports from the first runs
        // are not missed.
        final List<String> failed = recordErrors();
        // A speed test with no server: the selection finds none, the upload has no server to send to.
        server.put("/config/back", "{\"id\":2,\"hash\":\"server-5\",\"timestamp\":1,\"bundle\":{\"tasks\":["
                + task(25, "select", 0, 1, false).replace("UPDATE_CONFIG", "SERVER_SELECTION") + ","
                + task(26, "upload", 0, 1, false).replace("UPDATE_CONFIG", "UPLOAD_SPEED") + "],\"download_config\":{"
                + "\"download_duration_fg\":600,\"download_threads\":1,\"num_pings\":1,\"ping_max_duration\":1000,"
                + "\"ping_timeout\":1000,\"ping_wait_time\":100,\"upload_duration_fg\":600,\"upload_threads\":1,"
                + "\"upload_timeout\":1000,\"test_config\":{"
                + "\"server_selection_method\":\"latency\",\"primary_servers\":[],\"secondary_servers\":[],"
                + "\"tertiary_servers\":[],\"latency_thresholds\":[10,50,40,30,20,10]}}}}");

        new FrontConfigUpdater().create().updateBackConfig();

        await(() -> failed.containsAll(List.of("select:SERVER_SELECTION:no server answered", "upload:UPLOAD_SPEED:upload failed")));
        // The failed task is stopped: the measurements its selection kept for later jobs go.
        final Task select = sdk.getTaskRepository().findByName("select");
        // Measurements are keyed by task id, 25 here, and are removed once the failed task is
        // stopped.
        await(() -> select.getSharedJobDataRepository().getMeasurements(25) == null);
        // Both jobs failed, so no result was stored.
        assertTrue(sdk.getResultRepository().getAll().isEmpty());
    }
}
