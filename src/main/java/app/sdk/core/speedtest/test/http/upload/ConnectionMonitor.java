/*
 * Listens to ConnectivityManager and forwards each network arrival and loss, as AVAILABLE or LOST,
 * to the callback the caller sets. start registers this object for every network that a request
 * with no added criteria matches. reset unregisters it, and UploadTest.stopMonitoring calls reset
 * when the test ends.
 */
package app.sdk.core.speedtest.test.http.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

/** Watches the device's networks while started; the callback hears when one comes or goes. */
public final class ConnectionMonitor extends ConnectivityManager.NetworkCallback {
    public UploadConnectionCallback callback;
    private ConnectivityManager manager;

    public void start(Context context) {
        manager = context.getSystemService(ConnectivityManager.class);
        manager.registerNetworkCallback(new NetworkRequest.Builder().build(), this);
    }

    /** Stops watching; a monitor not started is left as it is. */
    public void reset() {
        if (manager != null) manager.unregisterNetworkCallback(this);
        // Clearing manager makes a second reset a no-op.
        manager = null;
    }

    @Override
    public void onAvailable(Network network) {
        if (callback != null) callback.onConnectionChanged("AVAILABLE");
    }

    @Override
    public void onLost(Network network) {
        if (callback != null) callback.onConnectionChanged("LOST");
    }
}
