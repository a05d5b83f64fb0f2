/*
 * Turns each selected pager position into a screen name from SCREENS and reports it through
 * Analytics for the given activity.
 */
package meteor.test.and.grade.internet.connection.speed.base;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import meteor.test.and.grade.internet.connection.speed.listeners.FragmentLifecycleListener;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

/**
 * Reports each tab page the user turns to as a screen view of the activity.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Indexed by page position, so the order must match the pager's tabs: speed test, map,
     * history. A position past 2 throws.
     */
    static final String[] SCREENS = {"speedtest_fragment", "map_and_stats_fragment", "history_fragment"};

    public final Activity activity;

    public PageChangeListener(Activity activity, FragmentLifecycleListener host) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        Analytics.INSTANCE.reportScreenView(activity, SCREENS[position]);
    }
}
