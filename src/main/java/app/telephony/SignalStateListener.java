/*
 * Caches the latest ServiceState and SignalStrength that the PhoneStateMonitor updater callbacks
 * deliver, each update overwriting the previous value.
 */
package app.telephony;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Keeps the latest service state and signal strength.
 */
public final class SignalStateListener
    implements PhoneStateMonitor.ServiceStateUpdater,
    PhoneStateMonitor.SignalStrengthUpdater {
    @NonNull public final TelephonyHolder holder;

    /**
     * Null until the first update arrives, and null again whenever an update passes null.
     */
    @Nullable public ServiceState serviceState;
    @Nullable public SignalStrength signalStrength;

    public SignalStateListener(@NonNull TelephonyHolder holder) {
        this.holder = holder;
    }

    @Override public void onServiceStateUpdate(@Nullable ServiceState serviceState) {
        this.serviceState = serviceState;
    }

    @Override public void onSignalUpdate(@Nullable SignalStrength signalStrength) {
        this.signalStrength = signalStrength;
    }
}
