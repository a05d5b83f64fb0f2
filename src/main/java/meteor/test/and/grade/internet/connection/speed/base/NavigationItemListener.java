package meteor.test.and.grade.internet.connection.speed.base;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * Closes the drawer when one of its items is chosen.
 */
public class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public NavigationItemListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        activity.drawerLayout.a(false);
        return true;
    }
}
