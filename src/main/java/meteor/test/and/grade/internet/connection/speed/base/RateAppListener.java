/*
 * Handles the rate button of the rate prompt. It first tracks the event with the prompt's current
 * rating and saves the pref_monster_dialog_rated flag. It then sends an ACTION_VIEW intent for
 * this package's store page.
 */
package meteor.test.and.grade.internet.connection.speed.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

/**
 * The rate prompt's "rate": stores that the user rated (the prompt does not come back) and opens
 * the app's store page.
 */
public class RateAppListener implements View.OnClickListener {
    public final MainActivity activity;

    public RateAppListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Analytics.INSTANCE.trackEvent("rate_dialog", "rate_app", null, activity.rateDialog.rating);
        // Saved before the store is opened, so the flag is kept even when no app can handle the
        // intent. apply writes it without blocking the click.
        PreferencesManager.getInstance().getPreferences().edit().putBoolean("pref_monster_dialog_rated", true).apply();
        try {
            // The package name comes from the running app, not a fixed string.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // no store on the device
        }
    }
}
