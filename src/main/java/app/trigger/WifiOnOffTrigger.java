package app.trigger;

import com.raltatia.sdk.data.trigger.TriggerType;
import com.raltatia.sdk.data.trigger.WifiOnOffTriggerType;

import monitor.LocationStateMonitor;
import app.sdk.callback.BaseTrigger;

public final class WifiOnOffTrigger extends BaseTrigger {
    public final TriggerType triggerType;
    public final LocationStateMonitor wifiState;
    public final WifiOnOffTriggerType wifiType;

    public WifiOnOffTrigger(
            WifiOnOffTriggerType wifiTrigger, LocationStateMonitor wifiState) {
        super(wifiState);

        this.wifiType = wifiTrigger;
        this.wifiState = wifiState;
        this.triggerType = wifiTrigger.getTriggerType();
    }

    @Override
    public TriggerType getTriggerType() {
        return triggerType;
    }

    /**
     * ON is active while the monitored provider is enabled; every other type is active only when
     * it is disabled.
     */
    @Override
    public boolean isActive() {
        return wifiType == WifiOnOffTriggerType.ON ?
                wifiState.locationProvider.isEnabled() :
                !wifiState.locationProvider.isEnabled();
    }
}
