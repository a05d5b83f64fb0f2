/*
 * TriggerCallbackHolder subclass that delegates its Wi-Fi check to the ConnectionInfo passed in.
 */
package monitor;

import app.trigger.TriggerCallbackHolder;
import app.monitor.storage.ConnectionInfo;

public final class WifiConnectionMonitor extends TriggerCallbackHolder {
  /**
   * Held as given; isWifiConnected reads it on every call.
   */
  public final ConnectionInfo network;

  public WifiConnectionMonitor(ConnectionInfo network) {
    this.network = network;
  }

  /**
   * Returns whatever the given ConnectionInfo reports from isConnected: whether the active network
   * is a connected Wi-Fi network.
   */
  public final boolean isWifiConnected() {
    return network.isConnected();
  }
}
