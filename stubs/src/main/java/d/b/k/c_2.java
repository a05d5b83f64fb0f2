// Stand-in for AppCompat's ActionBarDrawerToggle: ties a DrawerLayout to the toolbar's navigation button.
package d.b.k;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class c_2 implements DrawerLayout.DrawerListener {
    /** Sets the toolbar's navigation description. */
    public static final class Delegate {
        private final Toolbar toolbar;

        Delegate(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        public void a(int contentDescRes) {
            if (contentDescRes == 0) {
                toolbar.setNavigationContentDescription(null);
            } else {
                toolbar.setNavigationContentDescription(contentDescRes);
            }
        }
    }

    public final Delegate a_4;
    public final DrawerLayout drawerLayout;
    public final Toolbar toolbar;
    /** Whether the drawer indicator is shown. */
    public boolean f = true;
    /** Whether a custom up indicator was set. */
    public boolean g;
    /** Open and close content descriptions. */
    public final int h;
    public final int i;
    /** The up indicator shown while the drawer indicator is off. */
    public Drawable e_4;
    /** Called on a navigation click while the drawer indicator is off. */
    public View.OnClickListener j;

    public c_2(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.a_4 = new Delegate(toolbar);
        this.h = openDrawerContentDescRes;
        this.i = closeDrawerContentDescRes;
        this.e_4 = a();
        toolbar.setNavigationOnClickListener(v -> {
            if (f) {
                c();
            } else if (j != null) {
                j.onClick(v);
            }
        });
    }

    /** The theme's up indicator: the toolbar's current navigation icon. */
    public Drawable a() {
        return toolbar.getNavigationIcon();
    }

    public void a(Drawable upDrawable, int contentDescRes) {
        toolbar.setNavigationIcon(upDrawable);
        a_4.a(contentDescRes);
    }

    public void b(int resId) {
        Drawable indicator = resId != 0 ? toolbar.getContext().getDrawable(resId) : null;
        g = indicator != null;
        e_4 = indicator != null ? indicator : a();
        if (!f) {
            a(e_4, 0);
        }
    }

    public void a(float position) {
    }

    /** Syncs the indicator with the drawer's state. */
    public void b() {
        boolean open = drawerLayout.isDrawerOpen(GravityCompat.START);
        if (f) {
            a(e_4, open ? i : h);
        }
    }

    /** Opens a closed drawer, closes an open one. */
    public void c() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.a(false);
        } else {
            drawerLayout.d(GravityCompat.START);
        }
    }

    @Override
    public void a(View drawerView) {
        if (f) {
            a_4.a(i);
        }
    }

    @Override
    public void b(View drawerView) {
        if (f) {
            a_4.a(h);
        }
    }

    @Override
    public void a(int newState) {
    }
}
