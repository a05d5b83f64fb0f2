/*
 * Handles Wi-Fi network state broadcasts by notifying the Wi-Fi connection monitor and then the
 * Wi-Fi state monitor, both taken from the inherited service locator, and provides a filter that
 * matches only that broadcast.
 */
package receiver.wifi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

public final class WifiStateReceiver extends ReceiverBase implements ReceiverFilterProvider {
    @Override
    public void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        // The Wi-Fi connection is refreshed before the Wi-Fi state. Any other action is ignored.
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            serviceLocator.getWifiConnectionMonitor().notifyCallback();
            serviceLocator.getWifiStateMonitor().notifyCallback();
        }
    }

    @Override
    public IntentFilter getIntentFilter() {
        // A new filter is built on each call and holds only NETWORK_STATE_CHANGED_ACTION, the one
        // action that handleIntent acts on.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        return intentFilter;
    }
}
