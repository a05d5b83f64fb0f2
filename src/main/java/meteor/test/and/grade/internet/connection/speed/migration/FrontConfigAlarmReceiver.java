/*
 * Handles an alarm broadcast by running ConfigUpdateTask on a new single-thread executor. goAsync
 * keeps the broadcast alive until the task's completion callback calls finish.
 */
package meteor.test.and.grade.internet.connection.speed.migration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Executors;

import app.sdk.lifecycle.ConfigUpdateTask;
import app.sdk.lifecycle.SdkLifecycleManager;

/**
 * The front config refresh alarm: runs the config update again off the main thread.
 */
public class FrontConfigAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // goAsync lets onReceive return while the work continues; the broadcast is released only
        // when finish is called.
        final PendingResult pending = goAsync();
        Executors.newSingleThreadExecutor().execute(new ConfigUpdateTask(
                context.getApplicationContext(), SdkLifecycleManager.getInstance(), () -> {
                    pending.finish();
                    return kotlin.Unit.INSTANCE;
                }));
    }
}
