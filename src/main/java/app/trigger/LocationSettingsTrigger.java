/*
 * Trigger whose activity depends on the location-enabled setting, read from the subscriber's state
 * provider on each call. The trigger type is taken from the settings type given at construction.
 */
package app.trigger;

import com.raltatia.sdk.data.trigger.LocationSettingsTriggerType;
import com.raltatia.sdk.data.trigger.TriggerType;

import kotlin.NoWhenBranchMatchedException;

import monitor.LocationStateSubscriber;
import app.sdk.callback.BaseTrigger;

public final class LocationSettingsTrigger extends BaseTrigger {
    public final TriggerType triggerType;
    public final LocationStateSubscriber locationSettings;
    public final LocationSettingsTriggerType settingsType;

    public LocationSettingsTrigger(
            LocationSettingsTriggerType settingsType,
            LocationStateSubscriber locationSettings) {
        super(locationSettings);

        this.settingsType = settingsType;
        this.locationSettings = locationSettings;
        this.triggerType = settingsType.getTriggerType();
    }

    @Override
    public TriggerType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isActive() {
        // The branches follow the ordinal of the settings type, so reordering that enum changes
        // which test each type gets.
        switch (settingsType.ordinal()) {
            case 0: {
                // Case 0 is active only when enabled is exactly true; a null setting counts as not
                // enabled.
                Boolean mandatory = locationSettings.stateProvider.getSettings().enabled;
                return mandatory != null && mandatory;
            }
            case 1: {
                // Cases 1 and 3 are active whatever the setting is.
                return true;
            }
            case 2: {
                Boolean mandatory = locationSettings.stateProvider.getSettings().enabled;
                // Case 2 is the inverse of case 0, so a null setting makes it active.
                return mandatory == null || !mandatory;
            }
            case 3: {
                return true;
            }
            default:
                // Any other ordinal throws NoWhenBranchMatchedException.
                throw new NoWhenBranchMatchedException();
        }
    }
}
