// Stand-in for Material's TabLayout: a row of tab labels kept in step with a ViewPager; selection goes to its listeners.
package com.google.android.material.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** A tab: its position and its label view. */
    public static final class Tab {
        public final int position;
        public final TextView view;

        Tab(int position, TextView view) {
            this.position = position;
            this.view = view;
        }
    }

    public final ArrayList<OnTabSelectedListener> selectedListeners = new ArrayList<>();
    public final List<Tab> tabs = new ArrayList<>();
    private Tab selected;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** One tab per page, titled by the adapter; a tab click turns the page, a page change selects the tab. */
    public void setupWithViewPager(final ViewPager viewPager) {
        removeAllViews();
        tabs.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView label = new TextView(getContext());
            label.setText(adapter.getPageTitle(i));
            label.setGravity(Gravity.CENTER);
            label.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{Color.WHITE, 0xB3FFFFFF}));
            final int position = i;
            label.setOnClickListener(v -> {
                if (viewPager.getCurrentItem() == position) {
                    select(tabs.get(position));
                } else {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(label, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabs.add(new Tab(i, label));
        }
        // Each call adds another page-change listener, whereas Material's TabLayout removes the
        // one from its previous setup.
        viewPager.addOnPageChangeListener(position -> select(tabs.get(position)));
        selected = tabs.get(viewPager.getCurrentItem());
        mark(selected, true);
    }

    private void select(Tab tab) {
        Tab previous = selected;
        selected = tab;
        // Listeners run in the order they were added, each told of the unselected tab and then the
        // selected one, whereas Material's TabLayout calls them from last to first and tells all
        // of them about the unselected tab before any of them about the selected one.
        for (OnTabSelectedListener listener : new ArrayList<>(selectedListeners)) {
            if (previous == tab) {
                listener.onTabReselected(tab);
            } else {
                if (previous != null) listener.onTabUnselected(previous);
                listener.onTabSelected(tab);
            }
        }
        if (previous != null) mark(previous, false);
        mark(tab, true);
    }

    private static void mark(Tab tab, boolean selected) {
        tab.view.setSelected(selected);
        tab.view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }
}
