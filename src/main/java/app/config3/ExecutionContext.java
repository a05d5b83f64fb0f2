package app.config3;

import app.monitor.storage.TaskConstants;
import app.sdk.callback.BaseTrigger;
import monitor.WifiConnectionMonitor;

/**
 * Holds what isBackingOff reads: location state from timeProvider and the trigger state from
 * settings.
 */
public final class ExecutionContext {
    public final TaskConstants constants;
    public final WifiConnectionMonitor timeProvider;
    public final BaseTrigger settings;
    
    public ExecutionContext(TaskConstants taskConstants, WifiConnectionMonitor locationMonitor,
                            BaseTrigger triggerProvider) {
        this.constants = taskConstants;
        this.timeProvider = locationMonitor;
        this.settings = triggerProvider;
    }
}
