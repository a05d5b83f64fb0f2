package monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.trigger.TriggerCallbackHolder;

public final class BatteryChargingChecker extends TriggerCallbackHolder {
  public final Context context;

  public BatteryChargingChecker(Context context) {
    this.context = context;
  }

  public final boolean isCharging() {
    IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // Passing a null receiver returns the sticky battery broadcast without registering anything.
    Intent batteryStatus = context.registerReceiver(null, iFilter);

    int plugged = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : -1;
    return plugged != -1;
  }
}
