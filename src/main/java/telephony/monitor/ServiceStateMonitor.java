/*
 * Keeps ServiceStateStore current. On each telephony manager it registers a listener for
 * service-state changes that passes every new ServiceState, with its manager, to the store. One
 * shared instance lives in the nested holder.
 */
package telephony.monitor;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import sdk.collection.core.measurements.telephony.ServiceStateStore;

public class ServiceStateMonitor extends PhoneMonitorBase {

    public ServiceStateMonitor() {
        super();
    }

    @Override
    public PhoneStateListener createListener(final TelephonyManager telephonyManager) {
        return new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                ServiceStateStore.update(serviceState, telephonyManager);
            }
        };
    }

    @Override
    public int getListenEvents() {
        return PhoneStateListener.LISTEN_SERVICE_STATE;
    }

    @Override
    public String getThreadName() {
        return "ServiceStateMonitor";
    }

    @Override
    public void onStopListening(TelephonyManager telephonyManager) {
    }

    /**
     * The instance is created when this holder class is first loaded, on first access to INSTANCE.
     */
    public static final class ServiceStateMonitorHolder {
        public static final ServiceStateMonitor INSTANCE = new ServiceStateMonitor();
    }
}
