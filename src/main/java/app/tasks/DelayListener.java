/*
 * Callback that receives the length of a delay once it has elapsed.
 */
package app.tasks;

public interface DelayListener {
    void onDelayElapsed(long delay);
}
