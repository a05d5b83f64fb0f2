/*
 * Trigger that compares the screen state with its configured screen type each time isActive runs.
 * The trigger type is taken from the screen type given at construction.
 */
package app.trigger;

import com.raltatia.sdk.data.trigger.ScreenStateTriggerType;
import com.raltatia.sdk.data.trigger.TriggerType;

import app.sdk.core.data.monitor.ScreenMonitor;
import app.sdk.callback.BaseTrigger;

public final class ScreenStateTrigger extends BaseTrigger {
    public final TriggerType triggerType;
    public final ScreenMonitor screenState;
    public final ScreenStateTriggerType screenType;

    public ScreenStateTrigger(
            ScreenStateTriggerType screenType, ScreenMonitor screenState) {
        super(screenState);

        this.screenType = screenType;
        this.screenState = screenState;
        this.triggerType = screenType.getTriggerType();
    }

    @Override
    public TriggerType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isActive() {
        // SCREEN_ON is active while the screen is on, and every other screen type is active while
        // it is off.
        return screenType == ScreenStateTriggerType.SCREEN_ON ?
                screenState.isScreenOn() : !screenState.isScreenOn();
    }
}
