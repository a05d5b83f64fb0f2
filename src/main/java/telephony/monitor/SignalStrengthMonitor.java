/*
 * Feeds SignalStrengthStore. For each telephony manager a listener updates that manager's stored
 * result from every new SignalStrength and makes it the latest result. Stopping clears each
 * registered manager's result. One shared instance lives in the nested holder.
 */
package telephony.monitor;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.base.SignalStrengthMeasurementResult;

import sdk.collection.core.measurements.telephony.SignalStrengthStore;

public class SignalStrengthMonitor extends PhoneMonitorBase {

    public SignalStrengthMonitor() {
        super();
    }

    @Override
    public PhoneStateListener createListener(final TelephonyManager telephonyManager) {
        return new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                // The per-manager result is updated in place, then lastResult points at it, so the
                // newest reading from any manager is reachable there.
                SignalStrengthMeasurementResult signalStrengthResult = SignalStrengthStore.getResult(telephonyManager);
                signalStrengthResult.update(signalStrength, telephonyManager);
                SignalStrengthStore.lastResult = signalStrengthResult;
            }
        };
    }

    @Override
    public void onStopListening(TelephonyManager telephonyManager) {
        // Runs from stop() for each registered manager after its listener is removed, so a reading
        // does not outlast the monitoring.
        SignalStrengthStore.getResult(telephonyManager).clear();
    }

    @Override
    public int getListenEvents() {
        return PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
    }

    @Override
    public String getThreadName() {
        return "SignalStrengthMonitor";
    }

    public static final class SignalStrengthMonitorHolder {
        /**
         * Created when the holder class is first loaded, on first access to INSTANCE.
         */
        public static final SignalStrengthMonitor INSTANCE = new SignalStrengthMonitor();
    }
}
