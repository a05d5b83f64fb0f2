/*
 * Trigger of type DEVICE_BOOT that is always active. Its boot monitor goes to BaseTrigger as the
 * event source and is not kept by this class.
 */
package app.trigger;

import com.raltatia.sdk.data.trigger.TriggerType;

import monitor.DeviceBootMonitor;
import app.sdk.callback.BaseTrigger;

public final class DeviceBootTrigger extends BaseTrigger {

    public final TriggerType triggerType = TriggerType.DEVICE_BOOT;

    public DeviceBootTrigger(DeviceBootMonitor bootMonitor) {
        super(bootMonitor);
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
