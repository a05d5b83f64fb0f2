package app.config3;

/**
 * Single callback carrying one long delay value.
 */
public interface DelayListener {
    void onDelayElapsed(long delay);
}
