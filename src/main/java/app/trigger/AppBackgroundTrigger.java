/*
 * Trigger of type APP_BACKGROUND that is active whenever the shared lifecycle monitor reports the
 * app is not in the foreground.
 */
package app.trigger;

import com.raltatia.sdk.data.trigger.TriggerType;

import app.sdk.callback.BaseTrigger;

public final class AppBackgroundTrigger extends BaseTrigger {
    public final TriggerType triggerType = TriggerType.APP_BACKGROUND;

    public final LifecycleListener appState;

    public AppBackgroundTrigger(LifecycleListener appState) {
        // The LifecycleListener is handed to BaseTrigger as its source and also kept here so
        // isActive can read the monitor.
        super(appState);
        this.appState = appState;
    }

    @Override
    public TriggerType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isActive() {
        return !appState.lifecycle.inForeground;
    }
}
