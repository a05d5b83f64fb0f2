/*
 * Reads facts about the active network from ConnectivityManager, answering null whenever the
 * manager, the active network or the needed API level is missing.
 */
package common.measurement.source

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.os.Build

/** The active network: whether it is metered, its interface and MTU (from API 29; 0 is unknown). */
class ConnectivitySource(private val connectivityManager: ConnectivityManager?) {
    fun isMetered(): Boolean? = connectivityManager?.isActiveNetworkMetered

    fun interfaceName(): String? = linkProperties()?.interfaceName

    fun mtu(): Int? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) linkProperties()?.mtu?.takeIf { it > 0 } else null

    /**
     * Null below API 23, where activeNetwork is not available; each call asks again, so values
     * follow the current network.
     */
    private fun linkProperties(): LinkProperties? =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) null
        else connectivityManager?.run { getLinkProperties(activeNetwork) }
}
