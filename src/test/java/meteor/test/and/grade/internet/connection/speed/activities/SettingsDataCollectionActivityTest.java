package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import com.raltatia.datacollection.internal.SpeedTestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.identity.ClientIdentity;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsDataCollectionActivityTest {
    @Test
    public void switchingCollectionTellsTheCurrentSdkThroughItsService() {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent bind = new Intent(app, SpeedTestService.class);
        // The host hands the bound service's binder to the connection, as Android would.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, SpeedTestService.class),
                Robolectric.setupService(SpeedTestService.class).onBind(bind));

        final SettingsDataCollectionActivity activity =
                Robolectric.buildActivity(SettingsDataCollectionActivity.class).setup().get();
        final CompoundButton toggle = activity.findViewById(R.id.switchDataCollection);

        toggle.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferencesManager.getInstance().isDataCollectionEnabled());
        assertEquals(PreferencesManager.DataCollection.OFF.value, ClientIdentity.getDataCollection(app));
        assertFalse(activity.connection.bound);

        toggle.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PreferencesManager.DataCollection.ON.value, ClientIdentity.getDataCollection(app));
    }
}
