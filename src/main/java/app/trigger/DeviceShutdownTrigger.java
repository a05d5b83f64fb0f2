/*
 * Trigger of type DEVICE_SHUTDOWN that is always active. Its shutdown monitor goes to BaseTrigger
 * as the event source and is not kept here.
 */
package app.trigger;

import com.raltatia.sdk.data.trigger.TriggerType;

import monitor.DeviceShutdownMonitor;
import app.sdk.callback.BaseTrigger;

public final class DeviceShutdownTrigger extends BaseTrigger {

    public final TriggerType triggerType = TriggerType.DEVICE_SHUTDOWN;

    public DeviceShutdownTrigger(DeviceShutdownMonitor shutdownMonitor) {
        super(shutdownMonitor);
    }

    @Override
    public TriggerType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isActive() {
        return true;
    }
}
