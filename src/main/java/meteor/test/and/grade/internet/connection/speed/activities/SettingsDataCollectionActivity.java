/*
 * Shows one switch for data collection, started from the stored preference on each create. A
 * change saves the new value and applies consent through the SDK lifecycle manager. It then makes
 * a ServiceConnector for SpeedTestService and binds it. The connector's ConnectionListener carries
 * the ON or OFF request value.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.os.IBinder;
import android.widget.CompoundButton;

import com.raltatia.datacollection.internal.SpeedTestService;

import app.sdk.lifecycle.SdkLifecycleManager;
import app.service.speedtest.ServiceConnector;
import app.settings.ConnectionListener;
import com.raltatia.datacollection.internal.IDataCollectionService;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.base.BaseActivity;
import meteor.test.and.grade.internet.connection.speed.helpers.AllowedPackages;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

/**
 * Turns data collection on or off: both SDKs' consent follows it, and the current SDK hears it
 * through its bound service too.
 */
public class SettingsDataCollectionActivity extends BaseActivity {
    /**
     * Replaced by a new connector on every change of the switch.
     */
    public ServiceConnector<IDataCollectionService> connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so its check comes before any of the activity is set up.
        AllowedPackages.enforce(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_data_collection);
        final PreferencesManager preferences = PreferencesManager.getInstance();
        final CompoundButton toggle = findViewById(R.id.switchDataCollection);
        // Set before the listener is attached, so showing the stored value does not itself save,
        // apply consent or bind.
        toggle.setChecked(preferences.isDataCollectionEnabled());
        toggle.setOnCheckedChangeListener((button, enabled) -> {
            // Saved first, so the new value is already stored when consent is applied and the
            // service is bound.
            preferences.setDataCollectionEnabled(enabled);
            SdkLifecycleManager.getInstance().applyConsent(this);
            final int request = enabled ? PreferencesManager.DataCollection.ON.value
                    : PreferencesManager.DataCollection.OFF.value;
            connection = new ServiceConnector<IDataCollectionService>(new ConnectionListener(request, this)) {
                @Override
                public Class getServiceClass() {
                    return SpeedTestService.class;
                }

                @Override
                public IDataCollectionService asInterface(IBinder service) {
                    // A plain cast, not a stub conversion. It succeeds only when the binder object
                    // itself implements IDataCollectionService, as a binder from a service in the
                    // same process can.
                    return (IDataCollectionService) service;
                }
            };
            connection.bind(this);
        });
    }
}
