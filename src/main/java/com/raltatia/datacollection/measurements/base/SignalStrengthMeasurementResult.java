/*
 * Holds one signal-strength reading, volatile so readers on other threads see the latest write.
 */
package com.raltatia.datacollection.measurements.base;

import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/** A SIM's last signal strength; null before the first and once its monitor stopped. */
public final class SignalStrengthMeasurementResult {
    public volatile SignalStrength signalStrength;

    /**
     * The telephony manager is accepted but not used; only the reading is stored.
     */
    public void update(SignalStrength signalStrength, TelephonyManager telephonyManager) {
        this.signalStrength = signalStrength;
    }

    /** Forgets the reading, as its monitor stops. */
    public void clear() {
        signalStrength = null;
    }
}
