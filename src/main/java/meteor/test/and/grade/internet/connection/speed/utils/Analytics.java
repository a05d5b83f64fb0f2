/*
 * Wraps Firebase Analytics in a single enum instance so that screen views and category, action,
 * label and value events can be reported from anywhere. init must run first, because every other
 * method uses the handle it stores; until then the field is null and calls would throw.
 */
package meteor.test.and.grade.internet.connection.speed.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public enum Analytics {
    INSTANCE;

    public static final String ANALYTICS_PARAM_LABEL = "label";
    public static final String ANALYTICS_PARAM_ACTION = "action";

    public static final String TAG = "Analytics";

    public FirebaseAnalytics mFirebaseAnalytics;

    public void init(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void reportScreenView(Activity activity, String screenName) {
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    public void trackEvent(String category, String action) {
        trackEvent(category, action, null, null);
    }

    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, null);
    }

    public void trackEvent(String category, String action, String label, Integer value) {
        Bundle data = new Bundle();
        data.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        data.putString(ANALYTICS_PARAM_ACTION, action);
        // A null or empty label is left out of the bundle rather than sent as an empty string.
        if (!TextUtils.isEmpty(label)) {
            data.putString(ANALYTICS_PARAM_LABEL, label);
        }
        if (value != null) {
            // The Integer is unboxed and widened to long, so 5 is sent as 5L.
            data.putLong(FirebaseAnalytics.Param.VALUE, value);
        }
        // The category doubles as the event name
        mFirebaseAnalytics.logEvent(category, data);
    }
}
