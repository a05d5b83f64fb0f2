/*
 * Registers itself with the given manager on construction for service state and signal strength
 * events, then passes each callback on to whichever updater is assigned. The updaters are plain
 * mutable fields set after construction, so any event that arrives while an updater is null is
 * dropped. A null manager means no registration, and no callbacks follow.
 */
package app.telephony

import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyManager

class PhoneStateMonitor(telephonyManager: TelephonyManager?) : PhoneStateListener() {

    var signalStrengthUpdater: SignalStrengthUpdater? = null
    var serviceStateUpdater: ServiceStateUpdater? = null

    init {
        // One listen() call per listener: a later call replaces the events of an earlier one
        telephonyManager?.listen(this, LISTEN_SERVICE_STATE or LISTEN_SIGNAL_STRENGTHS)
    }

    override fun onSignalStrengthsChanged(mSignalStrength: SignalStrength?) {
        signalStrengthUpdater?.onSignalUpdate(mSignalStrength)
    }

    override fun onServiceStateChanged(mServiceState: ServiceState?) {
        serviceStateUpdater?.onServiceStateUpdate(mServiceState)
    }

    interface SignalStrengthUpdater {
        fun onSignalUpdate(signalStrength: SignalStrength?)
    }

    interface ServiceStateUpdater {
        fun onServiceStateUpdate(serviceState: ServiceState?)
    }
}
