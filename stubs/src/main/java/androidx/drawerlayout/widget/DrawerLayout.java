// Stand-in for AndroidX's DrawerLayout: a FrameLayout whose child with a layout_gravity is the drawer, shown when opened.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    /**
     * Has no onDrawerSlide, which the AndroidX listener also declares.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    /** The drawer listeners; null until one is added. */
    public List<DrawerListener> listeners;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View drawer = drawer();
        if (drawer != null) {
            drawer.setVisibility(GONE);
        }
    }

    private View drawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).gravity != LayoutParams.UNSPECIFIED_GRAVITY) {
                return child;
            }
        }
        return null;
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = drawer();
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    /** Opens the drawer (whatever the lock mode, as a call from code does). */
    public void openDrawer(int gravity) {
        View drawer = drawer();
        // With no drawer child this returns quietly; AndroidX throws IllegalArgumentException for
        // a gravity with no drawer.
        if (drawer == null || isDrawerOpen(gravity)) return;
        drawer.setVisibility(VISIBLE);
        if (listeners != null) {
            for (DrawerListener listener : listeners) {
                listener.onDrawerOpened(drawer);
                listener.onDrawerStateChanged(0);
            }
        }
    }

    /** Closes the drawer. */
    public void closeDrawers(boolean peekingOnly) {
        View drawer = drawer();
        // peekingOnly is ignored; AndroidX with true closes only drawers that are peeking.
        if (drawer == null || !isDrawerOpen(0)) return;
        drawer.setVisibility(GONE);
        if (listeners != null) {
            for (DrawerListener listener : listeners) {
                listener.onDrawerClosed(drawer);
                listener.onDrawerStateChanged(0);
            }
        }
    }

    /** Swiping is not modelled; locking closed closes the drawer. */
    public void setDrawerLockMode(int lockMode) {
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers(false);
        }
    }
}
