/*
 * Callback that tells a list which adapter position was swiped away.
 */
package app.ui.swipe;

/**
 * A list whose rows can be swiped away.
 */
public interface SwipeAdapter {
    void onItemSwiped(int position);
}
