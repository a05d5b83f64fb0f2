/*
 * Holds the TelephonyManager given at construction in a public final field; the class has no other
 * state and no methods.
 */
package app.telephony;

import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import app.sdk.api.ConfigValues;
import app.monitor.state.SignalStatus;
import app.sdk.holder.DeviceInfo;

public final class TelephonyInfoFactory {

    @NonNull public final TelephonyManager telephonyManager;

    /**
     * Only telephonyManager is stored; the other three arguments are accepted but not kept.
     */
    public TelephonyInfoFactory(@NonNull TelephonyManager telephonyManager,
            @NonNull ConfigValues subscription,
            @NonNull SignalStatus permissions,
            @NonNull DeviceInfo deviceInfo) {
        this.telephonyManager = telephonyManager;
    }

}
