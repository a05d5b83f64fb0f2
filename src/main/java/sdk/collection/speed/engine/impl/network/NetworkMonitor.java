/*
 * Answers two questions for the speed test: the active connection's ConnectivityManager type, and
 * the mobile network type of the first telephony manager that DeviceManager supplies.
 */
package sdk.collection.speed.engine.impl.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import sdk.collection.core.device.DeviceManager;
import sdk.collection.core.storage.DataSourceProvider;

/** The networks a speed test runs on: ConnectivityManager's connection type and the telephony network type. */
public final class NetworkMonitor {
    private final Context context;
    private final DeviceManager deviceManager;

    public NetworkMonitor(Context context, DeviceManager deviceManager, DataSourceProvider dataSource) {
        this.context = context;
        this.deviceManager = deviceManager;
    }

    /** The active network's type (ConnectivityManager.TYPE_*), -1 when there is none. */
    public int getConnectionType() {
        final NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // For example TYPE_WIFI on Wi-Fi, and -1 when offline.
        return info == null ? -1 : info.getType();
    }

    /** The first SIM's network type (TelephonyManager.NETWORK_TYPE_*), unknown without the permission to read it. */
    public int getNetworkType() {
        try {
            // get(0) always has an element because DeviceManager never returns an empty list;
            // getNetworkType can throw SecurityException without the phone state permission.
            return deviceManager.getTelephonyManagers(context).get(0).getNetworkType();
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }
}
