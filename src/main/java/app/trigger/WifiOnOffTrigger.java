/*
 * Trigger that compares the Wi-Fi enabled state with its configured on or off type each time
 * isActive runs. The trigger type is taken from that type at construction.
 */
package app.trigger;

import com.raltatia.sdk.data.trigger.TriggerType;
import com.raltatia.sdk.data.trigger.WifiOnOffTriggerType;

import monitor.WifiStateMonitor;
import app.sdk.callback.BaseTrigger;

public final class WifiOnOffTrigger extends BaseTrigger {
    public final TriggerType triggerType;
    public final WifiStateMonitor wifiState;
    public final WifiOnOffTriggerType wifiType;

    public WifiOnOffTrigger(
            WifiOnOffTriggerType wifiTrigger, WifiStateMonitor wifiState) {
        super(wifiState);

        this.wifiType = wifiTrigger;
        this.wifiState = wifiState;
        this.triggerType = wifiTrigger.getTriggerType();
    }

    @Override
    public TriggerType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isActive() {
        // ON is active while Wi-Fi is enabled, and every other type is active while it is
        // disabled.
        return wifiType == WifiOnOffTriggerType.ON ?
                wifiState.network.isEnabled() :
                !wifiState.network.isEnabled();
    }
}
