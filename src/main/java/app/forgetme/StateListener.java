package app.forgetme;

/**
 * A listener which is notified when a boolean state changes.
 */
public interface StateListener {
    /**
     * Receives the new value each time; the flag carries the consent state.
     */
    void onStateChanged(boolean hasConsent);
}
