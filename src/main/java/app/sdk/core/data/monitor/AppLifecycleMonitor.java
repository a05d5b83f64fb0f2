/*
 * Counts started activities through the application's lifecycle callbacks and tells listeners
 * about the change from 0 to 1 and back to 0. inForeground follows the current state, while
 * started and stopped only ever turn true. Listeners are held in a copy-on-write set: adding or
 * removing one during a notification does not disturb the loop, and a listener added twice is held
 * once.
 */
package app.sdk.core.data.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Follows the application's activities from construction on: the app is in the foreground while
 * at least one of them is started. Build it before the first activity starts.
 */
public final class AppLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    public interface Listener {
        void onForeground();

        void onBackground();
    }

    public final Set<Listener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Updated only from lifecycle callbacks, which Android delivers on the main thread.
     */
    public int startedActivities;
    public volatile boolean inForeground;
    /** Set once the app has come to the foreground. */
    public volatile boolean started;
    /** Set once the app has gone to the background. */
    public volatile boolean stopped;

    public AppLifecycleMonitor(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old count, so only the first start notifies: 0 to 1 fires
        // onForeground, 1 to 2 does not.
        if (startedActivities++ == 0) {
            inForeground = true;
            started = true;
            for (Listener listener : listeners) listener.onForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below 0 when a stop arrives for an activity that
        // started before registration; only 1 to 0 fires onBackground.
        if (startedActivities > 0 && --startedActivities == 0) {
            inForeground = false;
            stopped = true;
            for (Listener listener : listeners) listener.onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
