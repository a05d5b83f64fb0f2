/*
 * Maps pager positions to tab fragments and titles. getItem builds a new fragment for a position,
 * while getCount and getPageTitle both read TITLES. The title order must therefore match the
 * fragment order in getItem.
 */
package meteor.test.and.grade.internet.connection.speed.adapters;

import android.app.FragmentManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.fragments.HistoryFragment;
import meteor.test.and.grade.internet.connection.speed.fragments.MapFragment;
import meteor.test.and.grade.internet.connection.speed.fragments.SpeedtestFragment;

/**
 * The main screen's three tabs: speed test (0), map (1) and history (2).
 */
public class SpeedtestPagerAdapter extends FragmentPagerAdapter {
    /**
     * Its length sets the page count, three.
     */
    static final int[] TITLES = {R.string.tab_speedtest, R.string.tab_map, R.string.tab_history};

    public SpeedtestPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new SpeedtestFragment();
            case 1:
                return new MapFragment();
            default:
                // Any position other than 0 and 1, which with three pages means 2, gets the
                // history tab.
                return new HistoryFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads the string through the application context. A position outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return Application.getAppContext().getString(TITLES[position]);
    }
}
