package app.monitor.storage;

/**
 * Primitive getters, so every state must resolve to a value.
 */
public interface ConnectionInfo {
    boolean isConnected();

    boolean isMetered();

    int getNetworkType();

    /** Whether the Wi-Fi radio is on. */
    boolean isEnabled();
}
