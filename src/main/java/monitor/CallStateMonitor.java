/*
 * Wraps TelephonyManager's call state. While a callback is set, a BroadcastWatcher on
 * ACTION_PHONE_STATE_CHANGED calls notifyCallback on each change.
 */
package monitor;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.sdk.callback.CallbackHolder;
import app.trigger.TriggerCallbackHolder;

/**
 * The phone's call state from TelephonyManager; while a callback is set it is told when the
 * state changes.
 */
public final class CallStateMonitor extends TriggerCallbackHolder {
  /** A call is dialling, active or on hold. */
  public final int onCallState = TelephonyManager.CALL_STATE_OFFHOOK;
  public final TelephonyManager telephonyManager;
  public final BroadcastWatcher callChanges;

  public CallStateMonitor(Context context) {
    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    callChanges = new BroadcastWatcher(context, this::notifyCallback,
        TelephonyManager.ACTION_PHONE_STATE_CHANGED);
  }

  /** Without the phone state permission the state cannot be read and counts as idle. */
  public int getCurrentState() {
    try {
      // getCallState can throw SecurityException when the phone state permission is missing, which
      // the catch below turns into idle.
      return telephonyManager.getCallState();
    } catch (SecurityException e) {
      return TelephonyManager.CALL_STATE_IDLE;
    }
  }

  @Override
  public void setCallback(CallbackHolder.SdkResultListener callback) {
    super.setCallback(callback);
    // Watching follows the callback: a non-null callback starts it and null stops it.
    callChanges.watch(callback != null);
  }
}
