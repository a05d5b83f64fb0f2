/*
 * Checks that the data-collection switch on the settings screen drives both SDKs. It first gives
 * the new SDK consent, an enabled flag and a back config whose task sets an alarm. It then flips
 * the switch off and on and checks the stored preference, the client identity value, the bound
 * service connection and the new SDK's consent and alarm. Commands meant for the SDK take effect
 * only after `Commands.runSent`, so consent is checked after that call.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.Looper;
import android.widget.CompoundButton;

import com.raltatia.sdk.domain.CollectionSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.command.Commands;
import app.tasks.TaskEngineTest;

import app.core.identity.ClientIdentity;
import app.sdk.holder.SdkComponents;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsDataCollectionActivityTest {
    @Test
    public void switchingCollectionTellsBothSdks() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The new SDK has consent and a task waiting for its alarm.
        final SdkComponents sdk = SdkComponents.INSTANCE;
        sdk.getConsentStore().setConsent(true);
        sdk.getConfigRepository().setEnabled(true);
        // A back config with one task (id 51) is applied so the task engine has something to
        // schedule; the next two lines wait for its alarm.
        sdk.getBackConfigInitialiser().updateConfig(TaskEngineTest.backConfig("s-1", TaskEngineTest.task(51, "later", 3_600_000, 1, true)), false, true);
        final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // `await` polls until the alarm is set, so the later `assertNull` shows that switching off
        // removed an alarm that really existed.
        TaskEngineTest.await(() -> alarms.peekNextScheduledAlarm() != null);

        final SettingsDataCollectionActivity activity =
                Robolectric.buildActivity(SettingsDataCollectionActivity.class).setup().get();
        final CompoundButton toggle = activity.findViewById(R.id.switchDataCollection);

        toggle.setChecked(false);
        // Idling the main looper runs the work the switch's listener posted; without it the
        // preference and identity checks would see the old state.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferencesManager.getInstance().isDataCollectionEnabled());
        assertEquals(PreferencesManager.DataCollection.OFF.value, ClientIdentity.getDataCollection(app));
        // Switching off leaves the activity's service connection unbound.
        assertFalse(activity.connection.bound);
        // Consent changes are queued as commands, so the SDK's consent flag changes only once the
        // sent commands run.
        Commands.runSent(app);
        assertFalse(CollectionSdk.INSTANCE.hasGivenDataCollectionConsent(app));
        // Turning collection off also cancels the pending task alarm.
        assertNull(alarms.peekNextScheduledAlarm());

        toggle.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PreferencesManager.DataCollection.ON.value, ClientIdentity.getDataCollection(app));
        Commands.runSent(app);
        assertTrue(CollectionSdk.INSTANCE.hasGivenDataCollectionConsent(app));

        // A quick off and on: the current SDK ends in the last state asked for.
        toggle.setChecked(false);
        // Both changes happen before any idle, so their posted work runs together; the final value
        // must be ON, the last one asked for.
        toggle.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PreferencesManager.DataCollection.ON.value, ClientIdentity.getDataCollection(app));
    }
}
