package app.tasks;

import app.monitor.storage.TaskConstants;
import app.sdk.callback.BaseTrigger;
import monitor.WifiConnectionMonitor;

/**
 * Holds what isBackingOff reads: the Wi-Fi connection from wifiConnectionMonitor and the trigger
 * state from trigger.
 */
public final class ExecutionContext {
    public final TaskConstants constants;
    public final WifiConnectionMonitor wifiConnectionMonitor;
    public final BaseTrigger trigger;
    
    public ExecutionContext(TaskConstants taskConstants, WifiConnectionMonitor wifiConnectionMonitor,
                            BaseTrigger triggerProvider) {
        this.constants = taskConstants;
        this.wifiConnectionMonitor = wifiConnectionMonitor;
        this.trigger = triggerProvider;
    }
}
