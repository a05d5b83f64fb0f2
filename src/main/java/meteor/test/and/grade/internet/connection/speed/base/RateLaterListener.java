/*
 * Reports the later button as a rate_later event in the rate_dialog category of Analytics.
 */
package meteor.test.and.grade.internet.connection.speed.base;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

/**
 * The rate prompt's "not now": the prompt closes and comes back after the next wait.
 */
public class RateLaterListener implements View.OnClickListener {
    public final MainActivity activity;

    public RateLaterListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Analytics.INSTANCE.trackEvent("rate_dialog", "rate_later");
    }
}
