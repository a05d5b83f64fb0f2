/*
 * Couples TriggerCallbackHolder with a BroadcastWatcher on the battery-low and battery-okay
 * actions. Each broadcast calls notifyCallback, and setting the callback starts or stops the
 * watching.
 */
package monitor;

import android.content.Context;
import android.content.Intent;

import app.sdk.callback.CallbackHolder;
import app.trigger.TriggerCallbackHolder;

/**
 * Keeps a Context next to the inherited callback handling; while a callback is set it is told
 * when the battery crosses the system's low level.
 */
public final class BatteryLevelMonitor extends TriggerCallbackHolder {
    public final Context context;
    public final BroadcastWatcher batteryChanges;

    public BatteryLevelMonitor(Context context) {
        this.context = context;
        batteryChanges = new BroadcastWatcher(context, this::notifyCallback,
                Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY);
    }

    @Override
    public void setCallback(CallbackHolder.SdkResultListener callback) {
        super.setCallback(callback);
        // A non-null callback registers the watcher and null unregisters it; repeating either kind
        // of call does nothing.
        batteryChanges.watch(callback != null);
    }
}
