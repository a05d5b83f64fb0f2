/*
 * Reads the active NetworkInfo from ConnectivityManager on every broadcast it gets and passes one
 * boolean to the ConnectivityListener it was built with.
 */
package meteor.test.and.grade.internet.connection.speed.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import meteor.test.and.grade.internet.connection.speed.listeners.ConnectivityListener;

/**
 * Tells the listener on each connectivity change whether the device is connected.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    public final ConnectivityListener listener;

    public ConnectivityReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network (null) counts as disconnected, and a network that exists but is still
        // connecting also yields false.
        listener.onConnectionChanged(info != null && info.isConnected());
    }
}
