/*
 * Runs one scheduled task end to end. A local server serves a back config that holds task 41, the
 * config updater loads it, and a power broadcast fires its execute trigger. setUp starts the
 * server before consent is given and sent commands run, and tearDown closes it after each test.
 * Success shows only in the result repository, which is polled through TaskEngineTest.await.
 */
package app.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.raltatia.sdk.data.task.FrontConfigUpdater;
import com.raltatia.sdk.domain.CollectionSdk;
import com.raltatia.sdk.domain.task.TaskState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.command.Commands;
import app.sdk.holder.SdkComponents;
import sdkbackend.LocalSdkServer;

import static app.tasks.TaskEngineTest.await;

import app.tasks.TaskEngineTest;

@RunWith(RobolectricTestRunner.class)
public class TriggeredTasksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkComponents sdk = SdkComponents.INSTANCE;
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

    /**
     * Builds a bundle with one task, id 41, that runs UPDATE_CONFIG once (repeat_count 1) after
     * the given execute trigger and stops on the given interruption trigger. The name also serves
     * as the config hash, so each name makes a distinct config.
     */
    private void loadTask(String name, String executeTrigger, String interruptionTrigger) {
        server.put("/config/back", "{\"id\":3,\"hash\":\"" + name + "\",\"bundle\":{\"tasks\":[{\"id\":41,\"name\":\""
                + name + "\",\"jobs\":[\"UPDATE_CONFIG\"],\"execute_triggers\":[\"" + executeTrigger + "\"],"
                + "\"interruption_triggers\":[\"" + interruptionTrigger + "\"],\"schedule\":{\"repeat_period\":60000,"
                + "\"repeat_count\":1}}]}}");
        new FrontConfigUpdater().create().updateBackConfig();
    }

    @Test
    public void aTaskWaitingForPowerRunsWhenPowerConnects() throws Exception {
        loadTask("on-power", "POWER_CONNECTED", "SCREEN_OFF");
        // Loading alone must not run the task: it waits for its trigger, and no result exists yet.
        assertEquals(TaskState.WAITING_FOR_TRIGGERS, sdk.getTaskRepository().findByName("on-power").state);
        assertTrue(sdk.getResultRepository().getAll().isEmpty());

        // The sticky battery intent reports AC power, so any read of the current plug state agrees
        // with the POWER_CONNECTED broadcast that follows.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Idling delivers the broadcasts queued on the main looper, but the result may come later,
        // so it is polled for instead of asserted at once.
        shadowOf(Looper.getMainLooper()).idle();

        await(() -> !sdk.getResultRepository().getAll().isEmpty());
        assertEquals(41L, sdk.getResultRepository().getAll().get(0).getTaskId());
    }
}
