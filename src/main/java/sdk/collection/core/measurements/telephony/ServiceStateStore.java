package sdk.collection.core.measurements.telephony;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The last service state each telephony manager reported, and the last reported at all. */
public final class ServiceStateStore {
    public static final Map<TelephonyManager, ServiceState> states = new ConcurrentHashMap<>();
    public static volatile ServiceState lastState;

    public static void update(ServiceState serviceState, TelephonyManager telephonyManager) {
        states.put(telephonyManager, serviceState);
        lastState = serviceState;
    }
}
