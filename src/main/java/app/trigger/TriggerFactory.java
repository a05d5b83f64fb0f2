/*
 * Builds a new trigger for each TriggerType, choosing the class and its subtype by the type's
 * ordinal. It wires each trigger to a monitor that the factory was given once. Every trigger of
 * one kind shares that monitor instance, for example all three lifecycle triggers share one
 * LifecycleListener. A null type yields null, and an ordinal outside 0 to 22 throws.
 */
package app.trigger;

import com.raltatia.sdk.data.trigger.BatteryStateTriggerType;
import com.raltatia.sdk.data.trigger.CallStateTriggerType;
import com.raltatia.sdk.data.trigger.LocationSettingsTriggerType;
import com.raltatia.sdk.data.trigger.LocationTriggerType;
import com.raltatia.sdk.data.trigger.PowerStateTriggerType;
import com.raltatia.sdk.data.trigger.ScreenStateTriggerType;
import com.raltatia.sdk.data.trigger.TriggerType;
import com.raltatia.sdk.data.trigger.WifiConnectedTriggerType;
import com.raltatia.sdk.data.trigger.WifiOnOffTriggerType;

import kotlin.NoWhenBranchMatchedException;

import monitor.BatteryChargingChecker;
import monitor.CallStateMonitor;
import monitor.DeviceShutdownMonitor;
import monitor.BatteryLevelMonitor;
import monitor.WifiConnectionMonitor;
import monitor.WifiStateMonitor;
import monitor.LocationStateSubscriber;
import monitor.MonitorBase;
import monitor.DeviceBootMonitor;
import app.sdk.core.data.monitor.ScreenMonitor;
import app.sdk.callback.BaseTrigger;
import app.sdk.core.domain.location.LocationValidator;

public final class TriggerFactory {
    /**
     * Shared by the APP_LIFECYCLE, APP_FOREGROUND and APP_BACKGROUND triggers, so they all read
     * and register on the same listener.
     */
    public final LifecycleListener lifecycle;
    public final BatteryLevelMonitor batteryState;
    public final CallStateMonitor callState;
    public final ScreenMonitor screenState;
    public final BatteryChargingChecker powerState;
    public final WifiStateMonitor wifiState;
    public final WifiConnectionMonitor wifiConnection;
    public final DeviceBootMonitor bootState;
    public final DeviceShutdownMonitor shutdownState;
    public final LocationStateSubscriber locationSettings;
    public final LocationValidator locationHelper;
    /**
     * Read by LOCATION_HAS_IMPROVED triggers.
     */
    public final MonitorBase locationState;
    /**
     * Read by LOCATION_EXPIRED triggers.
     */
    public final MonitorBase locationExpiryState;

    public TriggerFactory(
            WifiStateMonitor wifiState,
            DeviceBootMonitor bootState,
            DeviceShutdownMonitor shutdownState,
            LifecycleListener lifecycle,
            WifiConnectionMonitor wifiConnection,
            BatteryChargingChecker powerState,
            BatteryLevelMonitor batteryState,
            ScreenMonitor screenState,
            CallStateMonitor callState,
            LocationStateSubscriber locationSettings,
            MonitorBase locationState,
            MonitorBase locationExpiryState,
            LocationValidator locationHelper
    ) {
        this.wifiState = wifiState;
        this.bootState = bootState;
        this.shutdownState = shutdownState;
        this.lifecycle = lifecycle;
        this.wifiConnection = wifiConnection;
        this.powerState = powerState;
        this.batteryState = batteryState;
        this.screenState = screenState;
        this.callState = callState;
        this.locationSettings = locationSettings;
        this.locationState = locationState;
        this.locationExpiryState = locationExpiryState;
        this.locationHelper = locationHelper;
    }

    public BaseTrigger createTrigger(TriggerType triggerType) {
        // A null type is returned as null and not thrown on, so callers such as getTriggers get an
        // empty result.
        if (triggerType == null) return null;

        // The cases are matched by position in TriggerType, so adding or reordering enum constants
        // changes which trigger each type produces.
        switch (triggerType.ordinal()) {
            // Ordinal 0 is the general lifecycle trigger, active while the monitor reports started
            // or stopped.
            case 0: {
                return new AppLifecycleTrigger(lifecycle);
            }
            // Ordinals 1 and 2 share wifiState and differ only in the ON or OFF subtype, which
            // inverts the enabled check.
            case 1: {
                return
                        new WifiOnOffTrigger(
                                WifiOnOffTriggerType.ON,
                                wifiState
                        );
            }
            case 2: {
                return
                        new WifiOnOffTrigger(
                                WifiOnOffTriggerType.OFF,
                                wifiState
                        );
            }
            // Ordinals 3 and 4 share wifiConnection and differ only in the CONNECTED or
            // DISCONNECTED subtype.
            case 3: {
                return
                        new WifiConnectedTrigger(
                                WifiConnectedTriggerType.CONNECTED,
                                wifiConnection
                        );
            }
            case 4: {
                return
                        new WifiConnectedTrigger(
                                WifiConnectedTriggerType.DISCONNECTED,
                                wifiConnection
                        );
            }
            // Ordinals 5 and 6 share powerState; CONNECTED is active while charging and
            // DISCONNECTED while not charging.
            case 5: {
                return
                        new PowerStateTrigger(
                                PowerStateTriggerType.CONNECTED,
                                powerState
                        );
            }
            case 6: {
                return
                        new PowerStateTrigger(
                                PowerStateTriggerType.DISCONNECTED,
                                powerState
                        );
            }
            // Boot and shutdown triggers are always active, so only their monitors' events decide
            // when they fire.
            case 7: {
                return new DeviceBootTrigger(bootState);
            }
            case 8: {
                return new DeviceShutdownTrigger(shutdownState);
            }
            // Ordinals 9 and 10 share batteryState; LOW is active at or below 15 % and OK above 15
            // %.
            case 9: {
                return new BatteryStateTrigger(
                        BatteryStateTriggerType.LOW,
                        batteryState
                );
            }
            case 10: {
                return
                        new BatteryStateTrigger(
                                BatteryStateTriggerType.OK,
                                batteryState
                        );
            }
            // Ordinals 11 and 12 share screenState; SCREEN_ON is active while the screen is on and
            // SCREEN_OFF while it is off.
            case 11: {
                return new ScreenStateTrigger(
                        ScreenStateTriggerType.SCREEN_ON,
                        screenState
                );
            }
            case 12: {
                return new ScreenStateTrigger(
                        ScreenStateTriggerType.SCREEN_OFF,
                        screenState
                );
            }
            // Ordinals 13 and 14 share callState and differ only in the ON_CALL or NOT_ON_CALL
            // subtype.
            case 13: {
                return new CallStateTrigger(
                        CallStateTriggerType.ON_CALL,
                        callState
                );
            }
            case 14: {
                return new CallStateTrigger(
                        CallStateTriggerType.NOT_ON_CALL,
                        callState
                );
            }
            // Ordinals 15 to 18 all go through createLocationSettingsTrigger, so each location
            // settings trigger uses the same subscriber.
            case 15: {
                return createLocationSettingsTrigger(
                        LocationSettingsTriggerType.LOCATION_ENABLED_MANDATORY
                );
            }
            case 16: {
                return createLocationSettingsTrigger(
                        LocationSettingsTriggerType.LOCATION_ENABLED_OPTIONAL
                );
            }
            case 17: {
                return createLocationSettingsTrigger(
                        LocationSettingsTriggerType.LOCATION_DISABLED_MANDATORY
                );
            }
            case 18: {
                return createLocationSettingsTrigger(
                        LocationSettingsTriggerType.LOCATION_DISABLED_OPTIONAL
                );
            }
            case 19: {
                // The expiry check reads locationExpiryState, while the improvement check in case 22
                // reads locationState; both share one validator.
                return new LocationTrigger(
                        LocationTriggerType.LOCATION_EXPIRED,
                        locationExpiryState,
                        locationHelper
                );
            }
            // Ordinals 20 and 21 reuse the listener from ordinal 0; foreground and background are
            // opposite tests on one flag.
            case 20: {
                return new AppForegroundTrigger(lifecycle);
            }
            case 21: {
                return new AppBackgroundTrigger(lifecycle);
            }
            case 22: {
                return new LocationTrigger(
                        LocationTriggerType.LOCATION_HAS_IMPROVED,
                        locationState,
                        locationHelper
                );
            }
            // Any ordinal above 22 throws NoWhenBranchMatchedException.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Builds a location settings trigger of the given subtype on the factory's single
     * locationSettings subscriber.
     */
    public LocationSettingsTrigger createLocationSettingsTrigger(
            LocationSettingsTriggerType type) {
        return new LocationSettingsTrigger(type,
                locationSettings);
    }
}
