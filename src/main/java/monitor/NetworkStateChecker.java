/*
 * Reads Wi-Fi and connectivity state from WifiManager and ConnectivityManager on every call,
 * keeping no state of its own. The device info picks how a Wi-Fi connection is detected: through
 * network capabilities, or through the older NetworkInfo type and connected flag.
 */
package monitor;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.sdk.holder.DeviceInfo;
import app.monitor.storage.ConnectionInfo;

public final class NetworkStateChecker implements ConnectionInfo {
  public final DeviceInfo deviceConfig;
  public final WifiManager wifiManager;
  public final ConnectivityManager connectivityManager;

  public NetworkStateChecker(DeviceInfo deviceConfig, WifiManager wifiManager, ConnectivityManager connectivityManager) {
    this.deviceConfig = deviceConfig;
    this.wifiManager = wifiManager;
    this.connectivityManager = connectivityManager;
  }

  /** Whether the active network is a connected Wi-Fi network. */
  @Override
  public boolean isConnected() {
    // On the capabilities path the result is true only when the active network reports a Wi-Fi
    // transport; if no capabilities are returned, the result is false.
    if (deviceConfig.usesNetworkCapabilities()) {
      final Network network = connectivityManager.getActiveNetwork();
      final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
      if (networkCapabilities != null) {
        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
      }
      return false;
    } else {
      // Each call queries ConnectivityManager again.
      NetworkInfo connectedInfo = getActiveNetworkInfo();
      boolean hardwareConnected = connectedInfo != null && connectedInfo.isConnected();
      NetworkInfo typeInfo = getActiveNetworkInfo();
      boolean isWifi = (typeInfo != null && typeInfo.getType() == ConnectivityManager.TYPE_WIFI);
      // On the legacy path both a connected state and TYPE_WIFI are required, so a Wi-Fi network
      // that is still connecting gives false.
      return isWifi && hardwareConnected;
    }
  }

  @Override
  public boolean isEnabled() {
    return wifiManager.isWifiEnabled();
  }

  @Override
  public boolean isMetered() {
    return connectivityManager.isActiveNetworkMetered();
  }

  @Override
  public int getNetworkType() {
    NetworkInfo info = getActiveNetworkInfo();
    // -1 marks the absence of an active network and matches the None case in describeNetworkType.
    return info != null ? info.getType() : -1;
  }

  public final NetworkInfo getActiveNetworkInfo() {
    return connectivityManager.getActiveNetworkInfo();
  }

  /**
   * Builds a label with the raw code appended: 1 gives "WIFI (1)", -1 gives "None (-1)", 7 gives
   * "Unknown type (7)" and null gives "Unknown type (null)".
   */
  public final String describeNetworkType(Integer type) {
    // The null check must come first because the switch unboxes type.
    if (type != null) {
      switch (type) {
        case -1:
          return "None (" + type + ")";
        case ConnectivityManager.TYPE_MOBILE:
          return "Mobile (" + type + ")";
        case ConnectivityManager.TYPE_WIFI:
          return "WIFI (" + type + ")";
        default:
          break;
      }
    }
    return "Unknown type (" + type + ")";
  }
}
