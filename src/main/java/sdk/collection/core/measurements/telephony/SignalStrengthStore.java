/*
 * Static registry keyed by TelephonyManager that holds one mutable SignalStrengthMeasurementResult
 * per manager, next to a volatile lastResult field.
 */
package sdk.collection.core.measurements.telephony;

import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.base.SignalStrengthMeasurementResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The signal strength of each telephony manager, and the result updated last. */
public final class SignalStrengthStore {
    private static final Map<TelephonyManager, SignalStrengthMeasurementResult> results = new ConcurrentHashMap<>();
    public static volatile SignalStrengthMeasurementResult lastResult;

    /** The manager's result, made empty on first use. */
    public static SignalStrengthMeasurementResult getResult(TelephonyManager telephonyManager) {
        // ConcurrentHashMap's computeIfAbsent creates the entry atomically, so concurrent first
        // calls for one manager share a single result object.
        return results.computeIfAbsent(telephonyManager, manager -> new SignalStrengthMeasurementResult());
    }
}
