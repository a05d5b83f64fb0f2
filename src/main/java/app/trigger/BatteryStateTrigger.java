/*
 * Battery-level trigger that reads the current battery broadcast each time isActive runs. The
 * level is turned into a percentage and compared with a 15 % threshold. Type OK is active above 15
 * %, and any other type is active at or below it.
 */
package app.trigger;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.raltatia.sdk.data.trigger.BatteryStateTriggerType;
import com.raltatia.sdk.data.trigger.TriggerType;

import monitor.BatteryLevelMonitor;
import app.sdk.callback.BaseTrigger;

public final class BatteryStateTrigger extends BaseTrigger {

    public final TriggerType triggerType;
    public final BatteryLevelMonitor batteryMonitor;
    public final BatteryStateTriggerType batteryType;

    public BatteryStateTrigger(BatteryStateTriggerType batteryType,
            BatteryLevelMonitor batteryMonitor) {
        super(batteryMonitor);
        this.batteryType = batteryType;
        this.batteryMonitor = batteryMonitor;
        this.triggerType = batteryType.getTriggerType();
    }

    @Override public TriggerType getTriggerType() {
        return triggerType;
    }

    @Override public boolean isActive() {
        BatteryLevelMonitor monitor = batteryMonitor;
        BatteryStateTriggerType batteryType = this.batteryType;

        // Passing a null receiver to registerReceiver registers nothing and returns the current
        // sticky ACTION_BATTERY_CHANGED intent, or null if there is none.
        IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus =
                monitor.context.registerReceiver(null, mIntentFilter);

        // A missing intent or extra defaults to 1, and level 1 over scale 1 gives 100 %, which
        // counts as OK and not low.
        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 1)
                : 1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 1)
                : 1;

        // battery level in percent, compared against a 15 % threshold
        float batteryPct = level * 100 / (float) scale;

        // Any type other than OK uses the low test; level 30 over scale 200 gives 15 %, so a LOW
        // trigger is active and an OK trigger is not.
        return batteryType == BatteryStateTriggerType.OK ?
                batteryPct > 15 : batteryPct <= 15;
    }
}
