/*
 * Trigger that compares the charging state with its configured power type each time isActive runs.
 * The trigger type is taken from the power type given at construction.
 */
package app.trigger;

import com.raltatia.sdk.data.trigger.PowerStateTriggerType;
import com.raltatia.sdk.data.trigger.TriggerType;

import monitor.BatteryChargingChecker;
import app.sdk.callback.BaseTrigger;

public final class PowerStateTrigger extends BaseTrigger {
    public final TriggerType triggerType;
    public final BatteryChargingChecker powerState;
    public final PowerStateTriggerType powerType;

    public PowerStateTrigger(
            PowerStateTriggerType powerType, BatteryChargingChecker powerState) {
        super(powerState);

        this.powerType = powerType;
        this.powerState = powerState;
        this.triggerType = powerType.getTriggerType();
    }

    @Override public TriggerType getTriggerType() {
        return triggerType;
    }

    @Override public boolean isActive() {
        // CONNECTED is active while charging, and every other power type is active while not
        // charging.
        return powerType == PowerStateTriggerType.CONNECTED ?
                powerState.isCharging() : !powerState.isCharging();
    }
}
