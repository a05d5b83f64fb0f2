/*
 * Combines a direct screen-state query with a broadcast watcher for the screen on and off intents,
 * whose events go to notifyCallback. Setting a callback turns watching on and setting null turns
 * it off, so broadcasts are received only while a callback is set.
 */
package app.sdk.core.data.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import app.sdk.callback.CallbackHolder;
import app.trigger.TriggerCallbackHolder;
import monitor.BroadcastWatcher;

/**
 * Reads whether the screen is on from PowerManager; while a callback is set it is told when the
 * screen turns on or off.
 */
public final class ScreenMonitor extends TriggerCallbackHolder {
    public final PowerManager powerManager;
    public final BroadcastWatcher screenChanges;

    public ScreenMonitor(Context context) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        screenChanges = new BroadcastWatcher(context, this::notifyCallback,
                Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF);
    }

    public boolean isScreenOn() {
        // isInteractive tells whether the device is ready for interaction, which is what counts as
        // the screen being on here.
        return powerManager.isInteractive();
    }

    @Override
    public void setCallback(CallbackHolder.SdkResultListener callback) {
        // The callback is stored before watching starts, so the first broadcast already finds it
        // set.
        super.setCallback(callback);
        screenChanges.watch(callback != null);
    }
}
