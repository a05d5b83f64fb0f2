/*
 * Gates app start: it checks the package, sends a user who has not seen the agreement to it, and
 * otherwise runs SDK initialization on a background executor. The init task's listener then calls
 * onComplete, which opens the main screen on the UI thread and closes this one.
 */
package meteor.test.and.grade.internet.connection.speed.feature.loadconfig;

import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.sdk.init.FrontConfigListener;
import app.sdk.init.SdkInitTask;
import app.sdk.lifecycle.SdkLifecycleManager;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.base.BaseActivity;
import meteor.test.and.grade.internet.connection.speed.helpers.AllowedPackages;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

/**
 * The launcher: shows the agreement until it has been seen, then loads the SDK's config off the
 * main thread and, when that is done, opens the main screen.
 */
public class LoadConfigActivity extends BaseActivity implements FrontConfigListener.Callback {
    /**
     * Static and single-threaded, so init tasks from repeated launches run one at a time, in
     * order.
     */
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so a wrong package throws before any setup.
        AllowedPackages.enforce(this);
        super.onCreate(savedInstanceState);
        final PreferencesManager preferences = PreferencesManager.getInstance();
        if (!preferences.getPreferences().getBoolean("pref_has_user_seen_agreement_activity", false)) {
            AllowedPackages.startAllowedActivity(this, new Intent(this, AgreementActivity.class), true);
            // Finished so that going back does not return to this loading screen.
            finish();
            return;
        }
        setContentView(R.layout.activity_load_config);
        // Consent defaults to false when the launching intent carries no such extra.
        final boolean consentGiven = getIntent().getBooleanExtra("INTENT_KEY_CONSENT_GIVEN", false);
        EXECUTOR.execute(new SdkInitTask(new FrontConfigListener(getApplicationContext(), preferences,
                SdkLifecycleManager.getInstance(), consentGiven, this)));
    }

    @Override
    public void onComplete() {
        // Starting the next screen is posted to the UI thread, whichever thread reports
        // completion.
        runOnUiThread(() -> {
            AllowedPackages.startAllowedActivity(this, new Intent(this, MainActivity.class), true);
            finish();
        });
    }
}
