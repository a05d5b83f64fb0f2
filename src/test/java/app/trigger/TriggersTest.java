/*
 * Checks single triggers against the monitors that feed them: battery level for
 * BatteryStateTrigger, a location state with unknown settings for LocationSettingsTrigger, and
 * activity lifecycle for the foreground and background triggers. Each pair of opposite triggers
 * shares one monitor, and the tests check that both sides flip together. State is changed through
 * sticky broadcasts or Robolectric activity controllers, and the main looper is idled before
 * isActive is read.
 */
package app.trigger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.raltatia.sdk.data.trigger.BatteryStateTriggerType;
import com.raltatia.sdk.data.trigger.LocationSettingsTriggerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.core.sdk.domain.model.LocationState;
import app.core.sdk.domain.repository.LocationStateProvider;
import app.sdk.callback.BaseTrigger;
import app.sdk.callback.CallbackHolder;
import app.sdk.core.data.monitor.AppLifecycleMonitor;
import monitor.BatteryLevelMonitor;
import monitor.LocationStateSubscriber;

@RunWith(RobolectricTestRunner.class)
public class TriggersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void batteryIsLowUpToFifteenPercent() {
        BatteryLevelMonitor battery = new BatteryLevelMonitor(app);
        BaseTrigger low = new BatteryStateTrigger(BatteryStateTriggerType.LOW, battery);
        BaseTrigger ok = new BatteryStateTrigger(BatteryStateTriggerType.OK, battery);

        // A level of 15 out of 100 is still low and 16 is OK, so 15 percent is the inclusive
        // boundary.
        setBatteryLevel(15);
        assertTrue(low.isActive());
        assertFalse(ok.isActive());

        setBatteryLevel(16);
        assertFalse(low.isActive());
        assertTrue(ok.isActive());
    }

    /**
     * The broadcast is sticky so a receiver that registers later still gets it, and idling
     * delivers it to receivers already registered. EXTRA_SCALE 100 makes the level a percentage.
     */
    private void setBatteryLevel(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void unknownLocationSettingCountsAsDisabled() {
        // The provider's settings are a LocationState built from null, and its listener
        // registration does nothing, so only the first read counts.
        LocationStateSubscriber settings = new LocationStateSubscriber(new LocationStateProvider() {
            @Override public LocationState getSettings() { return new LocationState(null); }
            @Override public void register(StateListener listener) {}
            @Override public void unregister(StateListener listener) {}
        });

        // Null settings count as disabled: the enabled trigger is inactive and the disabled one is
        // active.
        assertFalse(new LocationSettingsTrigger(
                LocationSettingsTriggerType.LOCATION_ENABLED_MANDATORY, settings).isActive());
        assertTrue(new LocationSettingsTrigger(
                LocationSettingsTriggerType.LOCATION_DISABLED_MANDATORY, settings).isActive());
    }

    @Test
    public void appForegroundAndBackgroundFollowTheActivities() {
        LifecycleListener lifecycle = new LifecycleListener(new AppLifecycleMonitor(app));
        BaseTrigger foreground = new AppForegroundTrigger(lifecycle);
        BaseTrigger background = new AppBackgroundTrigger(lifecycle);
        // The recorder is attached before any activity starts, so the list holds exactly the
        // transitions made below.
        List<TriggerCallbackHolder> events = record(lifecycle);
        // With no activity started, the app begins in the background.
        assertTrue(background.isActive());

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(foreground.isActive());
        assertFalse(background.isActive());

        activity.pause().stop();
        assertFalse(foreground.isActive());
        assertTrue(background.isActive());
        // Each transition gives one callback: one for entering the foreground and one for going
        // back to the background.
        assertEquals(2, events.size());
    }

    /**
     * Installs a callback that appends each holder it receives, and returns that same list, which
     * keeps filling as events arrive.
     */
    private static List<TriggerCallbackHolder> record(TriggerCallbackHolder monitor) {
        List<TriggerCallbackHolder> events = new ArrayList<>();
        monitor.setCallback(new CallbackHolder.SdkResultListener() {
            @Override public void onEvent(TriggerCallbackHolder holder) { events.add(holder); }
        });
        return events;
    }
}
