/*
 * Reports whether the device is on external power and forwards charger connect and disconnect
 * broadcasts to notifyCallback through a BroadcastWatcher. The watcher is built in the
 * constructor, but only setCallback turns it on or off.
 */
package monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.sdk.callback.CallbackHolder;
import app.trigger.TriggerCallbackHolder;

public final class BatteryChargingChecker extends TriggerCallbackHolder {
  public final Context context;
  public final BroadcastWatcher powerChanges;

  public BatteryChargingChecker(Context context) {
    this.context = context;
    powerChanges = new BroadcastWatcher(context, this::notifyCallback,
        Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED);
  }

  /** Listens for the charger being plugged in or out while a callback is set. */
  @Override
  public void setCallback(CallbackHolder.SdkResultListener callback) {
    super.setCallback(callback);
    powerChanges.watch(callback != null);
  }

  public final boolean isCharging() {
    IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // Passing a null receiver reads the sticky battery broadcast without registering anything, and
    // the result can be null.
    Intent batteryStatus = context.registerReceiver(null, iFilter);

    int plugged = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : -1;
    // EXTRA_PLUGGED is 0 on battery and positive for any plug source, so a missing intent or extra
    // (-1) counts as not charging.
    return plugged > 0;
  }
}
