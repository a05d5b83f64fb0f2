/*
 * Handles drawer item choices for the main activity. The drawer closes for every item. Only the
 * data-collection item starts a screen, passing an explicit intent for
 * SettingsDataCollectionActivity through AllowedPackages.
 */
package meteor.test.and.grade.internet.connection.speed.base;

import android.content.Intent;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;
import meteor.test.and.grade.internet.connection.speed.helpers.AllowedPackages;

/**
 * Closes the drawer when one of its items is chosen, and opens the item's screen.
 */
public class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;

    public NavigationItemListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        activity.drawerLayout.closeDrawers(false);
        if (item.getItemId() == R.id.navDataCollection) {
            AllowedPackages.startAllowedActivity(activity, new Intent(activity, SettingsDataCollectionActivity.class), true);
        }
        // True for every item, which tells NavigationView to show the chosen item as selected.
        return true;
    }
}
