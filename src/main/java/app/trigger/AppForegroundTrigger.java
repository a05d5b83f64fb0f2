/*
 * Trigger of type APP_FOREGROUND that is active exactly while the shared lifecycle monitor reports
 * the app is in the foreground.
 */
package app.trigger;

import com.raltatia.sdk.data.trigger.TriggerType;

import app.sdk.callback.BaseTrigger;

public final class AppForegroundTrigger extends BaseTrigger {
    public final TriggerType triggerType = TriggerType.APP_FOREGROUND;
    public final LifecycleListener appState;

    public AppForegroundTrigger(LifecycleListener appState) {
        // The same LifecycleListener serves as the BaseTrigger source and, through its lifecycle
        // field, as the state read by isActive.
        super(appState);
        this.appState = appState;
    }

    @Override
    public TriggerType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isActive() {
        return appState.lifecycle.inForeground;
    }
}
