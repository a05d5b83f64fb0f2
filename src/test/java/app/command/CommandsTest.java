/*
 * Each test starts a local back-end server and initialises the shared SdkComponents, sets consent
 * or config, then drives work through service commands, the task scheduler or a broadcast. It then
 * polls the result repository, task listings and scheduled alarms. BlockingJob sleeps long enough
 * to stay running while a test withdraws consent or fires a trigger. It signals when it starts
 * and, once interrupted, signals again after it has finished with a result. Polling goes through
 * TaskEngineTest.await, and service commands run only when a test replays them.
 */
package app.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.raltatia.sdk.data.trigger.TriggerType;
import com.raltatia.sdk.domain.CollectionSdk;
import com.raltatia.sdk.domain.CollectionSdkKt;
import com.raltatia.sdk.domain.model.TaskInfo;
import com.raltatia.sdk.domain.schedule.Schedule;
import com.raltatia.sdk.domain.schedule.ScheduleType;
import com.raltatia.sdk.domain.task.TaskState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.tasks.Task;
import app.tasks.TaskEngineTest;
import app.sdk.holder.SdkComponents;
import app.sdk.job.BaseJob;
import app.sdk.job.JobConfig;
import app.sdk.job.JobResult;
import sdkbackend.LocalSdkServer;

/**
 * Robolectric simulates the Android services, alarms, broadcasts and main looper inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkComponents sdk = SdkComponents.INSTANCE;
    private LocalSdkServer server;

    @Before
    public void setUp() throws Exception {
        // The server starts before the SDK is initialised, and tearDown closes it after every
        // test.
        server = TaskEngineTest.startServer(app);
        sdk.initialise(app);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * True once any stored result carries this task id; getAll() reads the whole repository on
     * every call.
     */
    private boolean hasResultOf(long taskId) {
        return sdk.getResultRepository().getAll().stream().anyMatch(r -> r.getTaskId() == taskId);
    }

    /** Runs until its run is interrupted, then ends with a result. */
    static final class BlockingJob extends BaseJob {
        /**
         * Counted down as soon as execute() reaches its sleep, so a test can wait until the job is
         * surely running.
         */
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * Counted down only after finish() and only when the sleep was cut short, so awaiting it
         * proves both the interrupt and the finish.
         */
        final CountDownLatch interrupted = new CountDownLatch(1);

        BlockingJob() {
            super(new JobConfig("BLOCKING"));
        }

        @Override
        public String getName() {
            return "BLOCKING";
        }

        @Override
        public void execute(long startTime, String id, String netLabel, boolean isFG) {
            super.execute(startTime, id, netLabel, isFG);
            started.countDown();
            boolean wasInterrupted = false;
            try {
                // Ten seconds outlasts the 5-second waits below, so those waits succeed only if an
                // interrupt ends the sleep.
                Thread.sleep(10_000);
            } catch (InterruptedException e) {
                wasInterrupted = true;
            }
            finish(new JobResult("BLOCKING", null), "");
            if (wasInterrupted) interrupted.countDown();
        }
    }

    @Test
    public void startingCollectionWithConsentSchedulesTheStoredTasks() throws Exception {
        // Stored while there is no consent: it does not run.
        sdk.getBackConfigInitialiser().updateConfig(TaskEngineTest.backConfig("server-4", TaskEngineTest.task(41, "stored", 0, 1, true)), false, true);
        assertNotNull(sdk.getTaskRepository().findByName("stored"));

        CollectionSdk.INSTANCE.giveDataCollectionConsent(app);
        // Consent comes before enabling; the commands these calls start run only when runSent
        // replays them.
        CollectionSdkKt.enableSdk(CollectionSdk.INSTANCE, app);
        Commands.runSent(app);

        assertTrue(CollectionSdk.INSTANCE.hasGivenDataCollectionConsent(app));
        assertTrue(CollectionSdk.INSTANCE.isEnabled(app));
        // Polls until task 41 has a result, showing the task stored without consent ran once
        // consent was given.
        TaskEngineTest.await(() -> hasResultOf(41));
    }

    @Test
    public void withdrawingConsentCancelsTheTasksAndStopsARunningJob() throws Exception {
        // Consent and enabled state are set straight in the stores rather than through commands.
        sdk.getConsentStore().setConsent(true);
        sdk.getConfigRepository().setEnabled(true);
        sdk.getBackConfigInitialiser().updateConfig(TaskEngineTest.backConfig("server-5", TaskEngineTest.task(51, "later", 3_600_000, 1, true)), false, true);
        final AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Waits until an alarm exists, so the later check that none remains shows withdrawal
        // cancelled it.
        TaskEngineTest.await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        final BlockingJob job = new BlockingJob();
        // A manual task with id 5 whose only job is the BlockingJob, run through the scheduler so
        // it is listed as currently running.
        final Task manual = new Task(5L, "manual", null, Collections.emptyList(), Collections.emptyList(),
                Schedule.Companion.getImmediateManualSchedule(), Collections.singletonList(job), sdk.getResultRepository(),
                sdk.taskFactory().sharedDataRepository, sdk.getConsentStore(), TaskState.READY, true, false, false, "");
        sdk.taskScheduler().runTask(manual, null, false);
        // Withdraws consent only once the job is inside its sleep.
        assertTrue(job.started.await(10, TimeUnit.SECONDS));
        assertTrue(CollectionSdkKt.getAllTasks(CollectionSdk.INSTANCE).stream()
                .anyMatch(t -> t.getType().equals("currently_running_tasks") && t.getName().equals("manual")));

        CollectionSdk.INSTANCE.withdrawDataCollectionConsent(app);
        Commands.runSent(app);

        assertFalse(CollectionSdk.INSTANCE.hasGivenDataCollectionConsent(app));
        // The interrupt must arrive within 5 seconds. After it, no alarm may remain and every
        // listed task must be a stored one, none running.
        assertTrue("running job not stopped", job.interrupted.await(5, TimeUnit.SECONDS));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        for (TaskInfo info : CollectionSdkKt.getAllTasks(CollectionSdk.INSTANCE)) {
            assertEquals("stored_tasks", info.getType());
        }
    }

    @Test
    public void aTaskStoppedByItsInterruptTriggerEndsItsRunAndSavesNothing() throws Exception {
        sdk.getConsentStore().setConsent(true);
        sdk.getBackConfigInitialiser().updateConfig(TaskEngineTest.backConfig("server-8", ""), false, true);
        final BlockingJob job = new BlockingJob();
        final Schedule now = new Schedule(0, 60_000, 1, 0, -1, System.currentTimeMillis(), 0, 0, 0,
                ScheduleType.INTERVAL, false, true, false, false, false);
        // The task gets the SCREEN_OFF triggers, and the screen-off broadcast below fires them.
        sdk.taskScheduler().runTask(new Task(61L, "until-screen-off", null, Collections.emptyList(),
                sdk.taskFactory().getTriggers(TriggerType.SCREEN_OFF), now, Collections.singletonList(job),
                sdk.getResultRepository(), sdk.taskFactory().sharedDataRepository, sdk.getConsentStore(), TaskState.READY,
                true, false, false, ""), null, false);
        assertTrue(job.started.await(10, TimeUnit.SECONDS));

        // The power manager reports the screen off as well, matching the broadcast that follows.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast to its receivers; without it they do not
        // run.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("running job not stopped", job.interrupted.await(5, TimeUnit.SECONDS));
        // The stopped run must save no result, even though BlockingJob still called finish().
        assertFalse(hasResultOf(61));
        assertTrue(CollectionSdkKt.getAllTasks(CollectionSdk.INSTANCE).stream()
                .noneMatch(t -> t.getType().equals("currently_running_tasks")));
    }

    @Test
    public void aManualTaskForAJobNameRunsOnce() throws Exception {
        sdk.getConsentStore().setConsent(true);
        // Registers the body the local server returns for /config/back.
        server.put("/config/back", TaskEngineTest.backConfig("server-6", ""));

        // A command that names only the UPDATE_CONFIG job, with every other argument null.
        Commands.start(app, new ScheduleTaskCommand(null, null, "UPDATE_CONFIG", null, null));

        TaskEngineTest.await(() -> !sdk.getResultRepository().getAll().isEmpty());
        // Waits another 300 ms after the first result, so a second run would have time to add a
        // result and break the size check.
        Thread.sleep(300);
        assertEquals(1, sdk.getResultRepository().getAll().size());
        final JobResult result = sdk.getResultRepository().getAll().get(0);
        assertEquals("UPDATE_CONFIG", result.getType());
        // The expected name shows the manual task is named after its job in lower case.
        assertEquals("manual-sdk-update_config", result.getTaskName());
        // Exactly one request reached the server, which matches a single run of the job.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void aTaskWithNoJobTheSdkHasEndsAndATaskBesideItRuns() throws Exception {
        sdk.getConsentStore().setConsent(true);
        // Task 91 is a task string with its job name switched to TURBO_SPEEDTEST, a job the test
        // name says the SDK lacks.
        sdk.getBackConfigInitialiser().updateConfig(TaskEngineTest.backConfig("server-9", TaskEngineTest.task(92, "custom-ok", 0, 1, true) + ","
                + TaskEngineTest.task(91, "custom-turbo", 0, 1, true).replace("UPDATE_CONFIG", "TURBO_SPEEDTEST")), false, true);
        assertEquals("server-9", sdk.getConfigRepository().getDefaultConfig().getHash());

        // Passes once task 92 has a result and task 91 is gone from the repository; after that, no
        // task may still be running.
        TaskEngineTest.await(() -> hasResultOf(92) && sdk.getTaskRepository().findByName("custom-turbo") == null);
        assertTrue(CollectionSdkKt.getAllTasks(CollectionSdk.INSTANCE).stream()
                .noneMatch(t -> t.getType().equals("currently_running_tasks")));
    }

    @Test
    public void aConfigUpdateRefreshesTheTasks() throws Exception {
        // The new config is stored, its tasks are not yet brought in.
        sdk.getBackConfigInitialiser().updateConfig(TaskEngineTest.backConfig("server-7", TaskEngineTest.task(71, "fresh", 0, 1, false)), true, false);
        assertNull(sdk.getTaskRepository().findByName("fresh"));

        // Running the update command is what brings the stored config's tasks into the repository.
        Commands.start(app, new UpdateConfigCommand(sdk));

        TaskEngineTest.await(() -> sdk.getTaskRepository().findByName("fresh") != null);
    }

    @Test
    public void aRetryableCommandIsRunAgainAfterAFailure() throws Exception {
        // failFirst is true, so the service's first run of this probe throws.
        final Commands.Probe probe = new Commands.Probe(true);

        Commands.start(app, probe);

        assertTrue(probe.done.await(10, TimeUnit.SECONDS));
        // Exactly two runs: the one that threw and the retry that counted done down.
        assertEquals(2, probe.runs.get());
    }
}
