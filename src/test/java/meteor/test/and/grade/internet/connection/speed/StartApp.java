/*
 * Launches the app from LoadConfigActivity and keeps building each activity the current one
 * starts, until none is started or the intent names no component. It then prints the visible views
 * of the last screen. awaitNext is also used by MainActivityTest. It idles the main looper and,
 * only while on LoadConfigActivity, keeps polling for the next started activity so that background
 * loading can finish.
 */
package meteor.test.and.grade.internet.connection.speed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meteor.test.and.grade.internet.connection.speed.feature.loadconfig.LoadConfigActivity;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

/**
 * The app's start under Robolectric: boots the manifest's Application and launcher activity,
 * follows the screens it opens, and prints what the last one shows.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * With -Dstart.returningUser=true the user has seen the agreement before: the config loads and the main screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws InterruptedException {
        // The flag is read from a JVM system property and stored before the first activity is
        // built, so the agreement flag is in place when the activity starts.
        if (Boolean.getBoolean("start.returningUser")) {
            PreferencesManager.getInstance().getPreferences().edit()
                    .putBoolean("pref_has_user_seen_agreement_activity", true).commit();
        }
        Activity activity = Robolectric.buildActivity(LoadConfigActivity.class).setup().get();
        Intent next;
        // An intent without a component, such as an implicit one, ends the walk, because no class
        // can be built from it.
        while ((next = awaitNext(activity)) != null && next.getComponent() != null) {
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
        System.out.println("== screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), activity);
    }

    /** The next screen the activity starts; config loading is waited for (10 s at most). */
    public static Intent awaitNext(Activity activity) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + 10_000;
        Intent next;
        shadowOf(Looper.getMainLooper()).idle();
        // Only LoadConfigActivity is waited on, and any other activity gets one idle pass. The
        // wait also ends when the loader is finishing or the deadline passes, and null is returned
        // then.
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && activity instanceof LoadConfigActivity
                && !activity.isFinishing() && System.currentTimeMillis() < deadline) {
            // Sleeping gives other threads time to run, and each idle then runs whatever they
            // posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A class missing from the test classpath surfaces as IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, Activity activity) {
        // An invisible view hides its whole subtree, so the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        final String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // App resource ids carry package id 0x7f in their top byte, for example 0x7f0a0012 >>> 24
        // gives 0x7f. Only these ids resolve to entry names in the app's resources, so framework
        // and generated ids fall through to the text branch.
        if (view.getId() != View.NO_ID && view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            System.out.println(activity.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + "): " + text);
        } else if (!text.isEmpty()) {
            // texts of views without an id of the app's, such as the toolbar's title and the tabs
            System.out.println("  (" + view.getClass().getSimpleName() + "): " + text + (view.isSelected() ? " [selected]" : ""));
        }
        // Children are visited in index order, which gives a depth-first listing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
