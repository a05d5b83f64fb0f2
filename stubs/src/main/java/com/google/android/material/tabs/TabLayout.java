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
    /** A tab selection listener: c selected, a unselected, b reselected. */
    public interface d_2 {
        void c(g_2 tab);

        void a(g_2 tab);

        void b(g_2 tab);
    }

    /** A tab: its position d and its label view. */
    public static final class g_2 {
        public final int d;
        public final TextView view;

        g_2(int position, TextView view) {
            this.d = position;
            this.view = view;
        }
    }

    /** The selection listeners. */
    public final ArrayList<d_2> F = new ArrayList<>();
    public final List<g_2> tabs = new ArrayList<>();
    private g_2 selected;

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
            tabs.add(new g_2(i, label));
        }
        viewPager.a(position -> select(tabs.get(position)));
        selected = tabs.get(viewPager.getCurrentItem());
        mark(selected, true);
    }

    private void select(g_2 tab) {
        g_2 previous = selected;
        selected = tab;
        for (d_2 listener : new ArrayList<>(F)) {
            if (previous == tab) {
                listener.b(tab);
            } else {
                if (previous != null) listener.a(previous);
                listener.c(tab);
            }
        }
        if (previous != null) mark(previous, false);
        mark(tab, true);
    }

    private static void mark(g_2 tab, boolean selected) {
        tab.view.setSelected(selected);
        tab.view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }
}
