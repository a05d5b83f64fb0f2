package app.tasks;

import app.monitor.storage.TaskConstants;
import app.sdk.callback.BaseTrigger;
import monitor.WifiConnectionMonitor;

/**
 * Holds what isBackingOff reads: location state from locationMonitor and the trigger state from
 * trigger.
 */
public final class ExecutionContext {
    public final TaskConstants constants;
    public final WifiConnectionMonitor locationMonitor;
    public final BaseTrigger trigger;
    
    public ExecutionContext(TaskConstants taskConstants, WifiConnectionMonitor locationMonitor,
                            BaseTrigger triggerProvider) {
        this.constants = taskConstants;
        this.locationMonitor = locationMonitor;
        this.trigger = triggerProvider;
    }
}
