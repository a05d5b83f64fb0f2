/*
 * Answers whether the phone's current network type is LTE, using the telephony manager supplied
 * together with a signal listener and a reflection helper at construction.
 */
package app.core.sdk.data.telephony;

import android.telephony.TelephonyManager;

import app.telephony.SignalStateListener;

public final class TelephonyNetworkChecker {
  public final SignalStateListener phoneState;
  public final TelephonyManager telephonyManager;
  public final ReflectionInvoker invoker;

  public TelephonyNetworkChecker(TelephonyManager telephonyManager,
                                 SignalStateListener phoneState,
                                 ReflectionInvoker invoker) {
    this.telephonyManager = telephonyManager;
    this.phoneState = phoneState;
    this.invoker = invoker;
  }

  /**
   * Returns false when no telephony manager was given; otherwise getNetworkType() is boxed and
   * compared with NETWORK_TYPE_LTE, so any other type, unknown included, gives false.
   */
  public final boolean isLteNetwork() {
    Integer networkType =
        telephonyManager != null ? telephonyManager.getNetworkType() : null;
    return networkType != null && networkType == TelephonyManager.NETWORK_TYPE_LTE;
  }
}
