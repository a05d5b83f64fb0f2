// Stand-in for Material's Snackbar: a text bar at the bottom of the nearest FrameLayout, removed after its duration.
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class Snackbar {
    public static final int LENGTH_SHORT = -1;

    private final ViewGroup parent;
    public final TextView view;
    private final int duration;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new TextView(parent.getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF323232);
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
    }

    /** Makes a snackbar for the view's nearest FrameLayout (the view itself, or an ancestor). */
    public static Snackbar make(View view, int resId, int duration) {
        View current = view;
        // Stops at the first FrameLayout of any kind, whereas Material's Snackbar prefers a
        // CoordinatorLayout and otherwise the window's content frame.
        while (!(current instanceof FrameLayout) && current.getParent() instanceof View) {
            current = (View) current.getParent();
        }
        return new Snackbar((ViewGroup) current, view.getResources().getText(resId), duration);
    }

    public void show() {
        parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Any duration other than LENGTH_SHORT hides after 2750 ms, whereas Material keeps
        // LENGTH_INDEFINITE shown and takes a positive duration as milliseconds.
        parent.postDelayed(() -> parent.removeView(view), duration == LENGTH_SHORT ? 1500 : 2750);
    }
}
