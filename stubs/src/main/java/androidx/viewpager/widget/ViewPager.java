// Stand-in for AndroidX's ViewPager: shows one page at a time, full size; a horizontal fling turns the page.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private PagerAdapter adapter;
    private final List<Object> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private int current;
    private float downX;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Instantiates every page at once (the offscreen limit covers them all). */
    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        items.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.instantiateItem(this, i));
        }
        updateVisibility();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Ignored; AndroidX keeps only this many pages alive on each side of the current one.
     */
    public void setOffscreenPageLimit(int limit) {
    }

    /** Adds a page change listener. */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        // Out-of-range items are ignored; AndroidX clamps them to the first or last page.
        if (adapter == null || item < 0 || item >= adapter.getCount() || item == current) return;
        current = item;
        updateVisibility();
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(item);
        }
    }

    private void updateVisibility() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean shown = current < items.size() && adapter.isViewFromObject(child, items.get(current));
            child.setVisibility(shown ? VISIBLE : GONE);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        updateVisibility();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // Only a drag over a third of the width turns the page; AndroidX also weighs fling
            // velocity and animates the scroll.
            if (Math.abs(dx) > getWidth() / 3f) {
                setCurrentItem(current + (dx < 0 ? 1 : -1));
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
