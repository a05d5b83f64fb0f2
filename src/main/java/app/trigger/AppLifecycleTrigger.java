/*
 * Trigger of type APP_LIFECYCLE whose activity is derived from the started and stopped flags of
 * the lifecycle monitor reached through LifecycleListener.
 */
package app.trigger;

import com.raltatia.sdk.data.trigger.TriggerType;

import app.sdk.core.data.monitor.AppLifecycleMonitor;
import app.sdk.callback.BaseTrigger;

public final class AppLifecycleTrigger extends BaseTrigger {
    public final TriggerType triggerType = TriggerType.APP_LIFECYCLE;

    public final LifecycleListener appState;

    public AppLifecycleTrigger(LifecycleListener appState) {
        super(appState);
        this.appState = appState;
    }

    @Override
    public TriggerType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isActive() {
        // Reads the monitor through the listener so that this trigger and the foreground and
        // background triggers all see one shared state.
        AppLifecycleMonitor lifecycle = appState.lifecycle;
        // Active if either flag is set and inactive only when both are false.
        return lifecycle.started || lifecycle.stopped;
    }
}
