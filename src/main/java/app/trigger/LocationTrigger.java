/*
 * Trigger that judges the monitor provider's last location with a LocationValidator each time
 * isActive runs. The trigger type is taken from the location type given at construction.
 */
package app.trigger;

import com.raltatia.sdk.data.trigger.LocationTriggerType;
import com.raltatia.sdk.data.trigger.TriggerType;

import kotlin.NoWhenBranchMatchedException;

import monitor.MonitorBase;
import app.sdk.callback.BaseTrigger;
import app.sdk.core.domain.location.LocationValidator;

public final class LocationTrigger extends BaseTrigger {
    public final TriggerType triggerType;
    public final MonitorBase locationState;
    public final LocationValidator locationHelper;
    public final LocationTriggerType locationType;

    public LocationTrigger(
            LocationTriggerType locationType,
            MonitorBase locationState,
            LocationValidator locationHelper) {
        super(locationState);

        this.locationType = locationType;
        this.locationState = locationState;
        this.locationHelper = locationHelper;
        this.triggerType = locationType.getTriggerType();
    }

    @Override
    public TriggerType getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean isActive() {
        // The branches follow the ordinal of the location type, so reordering that enum swaps the
        // two tests.
        switch (locationType.ordinal()) {
            case 0: {
                // Case 0 is active when the validator accepts the last location.
                return locationHelper.isValid(locationState.provider.getLastLocation());
            }
            case 1: {
                // Case 1 is the negation of case 0 on the same location.
                return !locationHelper.isValid(locationState.provider.getLastLocation());
            }
            default:
                // Any other ordinal throws NoWhenBranchMatchedException.
                throw new NoWhenBranchMatchedException();
        }
    }
}
