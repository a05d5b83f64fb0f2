// Stand-in for AppCompat's ActionBarDrawerToggle: ties a DrawerLayout to the toolbar's navigation button.
package androidx.appcompat.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    /** Sets the toolbar's navigation description. */
    public static final class Delegate {
        private final Toolbar toolbar;

        Delegate(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        public void setActionBarDescription(int contentDescRes) {
            if (contentDescRes == 0) {
                // Clears the description, where AndroidX restores the toolbar's original
                // navigation description.
                toolbar.setNavigationContentDescription(null);
            } else {
                toolbar.setNavigationContentDescription(contentDescRes);
            }
        }
    }

    public final Delegate activityImpl;
    public final DrawerLayout drawerLayout;
    public final Toolbar toolbar;
    /** Whether the drawer indicator is shown. */
    public boolean drawerIndicatorEnabled = true;
    /** Whether a custom up indicator was set. */
    public boolean hasCustomUpIndicator;
    /** Open and close content descriptions. */
    public final int openDrawerContentDescRes;
    public final int closeDrawerContentDescRes;
    /** The up indicator shown while the drawer indicator is off. */
    public Drawable homeAsUpIndicator;
    /** Called on a navigation click while the drawer indicator is off. */
    public View.OnClickListener toolbarNavigationClickListener;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.activityImpl = new Delegate(toolbar);
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
        this.homeAsUpIndicator = getThemeUpIndicator();
        toolbar.setNavigationOnClickListener(v -> {
            if (drawerIndicatorEnabled) {
                toggle();
            } else if (toolbarNavigationClickListener != null) {
                toolbarNavigationClickListener.onClick(v);
            }
        });
    }

    /** The theme's up indicator: the toolbar's current navigation icon. */
    public Drawable getThemeUpIndicator() {
        return toolbar.getNavigationIcon();
    }

    public void setActionBarUpIndicator(Drawable upDrawable, int contentDescRes) {
        toolbar.setNavigationIcon(upDrawable);
        activityImpl.setActionBarDescription(contentDescRes);
    }

    public void setHomeAsUpIndicator(int resId) {
        Drawable indicator = resId != 0 ? toolbar.getContext().getDrawable(resId) : null;
        hasCustomUpIndicator = indicator != null;
        homeAsUpIndicator = indicator != null ? indicator : getThemeUpIndicator();
        if (!drawerIndicatorEnabled) {
            setActionBarUpIndicator(homeAsUpIndicator, 0);
        }
    }

    /**
     * Empty here; AndroidX moves its drawer-arrow drawable between the menu and arrow shapes.
     */
    public void setPosition(float position) {
    }

    /** Syncs the indicator with the drawer's state. */
    public void syncState() {
        boolean open = drawerLayout.isDrawerOpen(GravityCompat.START);
        if (drawerIndicatorEnabled) {
            // Shows homeAsUpIndicator, where AndroidX shows its own drawer-arrow drawable while
            // the indicator is on.
            setActionBarUpIndicator(homeAsUpIndicator, open ? closeDrawerContentDescRes : openDrawerContentDescRes);
        }
    }

    /** Opens a closed drawer, closes an open one. */
    public void toggle() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers(false);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (drawerIndicatorEnabled) {
            activityImpl.setActionBarDescription(closeDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (drawerIndicatorEnabled) {
            activityImpl.setActionBarDescription(openDrawerContentDescRes);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
