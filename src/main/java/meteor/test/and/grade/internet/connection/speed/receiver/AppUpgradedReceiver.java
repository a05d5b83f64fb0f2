/*
 * Responds only to ACTION_MY_PACKAGE_REPLACED by creating a single-thread executor and running
 * DelayedInitTask with the SdkLifecycleManager singleton and the application context.
 */
package meteor.test.and.grade.internet.connection.speed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Executors;

import app.sdk.lifecycle.DelayedInitTask;
import app.sdk.lifecycle.SdkLifecycleManager;

/**
 * After the app is replaced by an update, runs the SDK's delayed init again off the main thread.
 */
public class AppUpgradedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the constant's side means a null action is ignored, like any other
        // action.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            Executors.newSingleThreadExecutor().execute(
                    new DelayedInitTask(SdkLifecycleManager.getInstance(), context.getApplicationContext()));
        }
    }
}
