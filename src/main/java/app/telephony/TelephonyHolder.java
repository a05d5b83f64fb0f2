/*
 * Keeps one TelephonyManager in a public final field that is set once at construction.
 */
package app.telephony;

import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

public final class TelephonyHolder {

    @NonNull public final TelephonyManager telephonyManager;

    public TelephonyHolder(@NonNull TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }
}
