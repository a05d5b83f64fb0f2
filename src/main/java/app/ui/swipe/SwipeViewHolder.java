/*
 * Callback for a row to restore its look after a swipe.
 */
package app.ui.swipe;

/**
 * A row that is put back in place when a swipe ends.
 */
public interface SwipeViewHolder {
    void reset();
}
