/*
 * Extends ViewPager with a public swipeEnabled switch, on by default, that is checked on every
 * touch event.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose swiping between pages can be turned off.
 */
public class CustomViewPager extends ViewPager {
    public boolean swipeEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When off, the event never reaches ViewPager and is reported as unhandled. When on,
        // ViewPager's own answer is returned.
        return swipeEnabled && super.onTouchEvent(event);
    }
}
