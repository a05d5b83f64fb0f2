/*
 * Static volatile slot holding the most recent ServiceState; update overwrites it, and its
 * TelephonyManager argument does not affect what is stored.
 */
package sdk.collection.core.measurements.telephony;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

/** The last service state that a telephony manager reported. */
public final class ServiceStateStore {
    public static volatile ServiceState lastState;

    public static void update(ServiceState serviceState, TelephonyManager telephonyManager) {
        lastState = serviceState;
    }
}
