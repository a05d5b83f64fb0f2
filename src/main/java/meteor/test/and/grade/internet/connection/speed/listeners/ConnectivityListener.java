/*
 * Callback for connectivity changes, receiving whether the device is connected.
 */
package meteor.test.and.grade.internet.connection.speed.listeners;

/**
 * Told by ConnectivityReceiver whether the device is connected.
 */
public interface ConnectivityListener {
    void onConnectionChanged(boolean isInternetConnected);
}
