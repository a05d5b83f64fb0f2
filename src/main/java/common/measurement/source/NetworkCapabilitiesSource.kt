/*
 * Reads the active network's NetworkCapabilities through ConnectivityManager, fetching them again
 * on every call. Each getter returns null when the manager, the active network or its API level is
 * missing, and turns the platform's unknown values into null.
 */
package common.measurement.source

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/** The capabilities of the active network (API 23 on); values a platform lacks stay null. */
class NetworkCapabilitiesSource(private val connectivityManager: ConnectivityManager?) {
    private fun capabilities(): NetworkCapabilities? =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) null
        else connectivityManager?.run { getNetworkCapabilities(activeNetwork) }

    fun downstreamBandwidthKbps(): Int? = capabilities()?.linkDownstreamBandwidthKbps

    fun upstreamBandwidthKbps(): Int? = capabilities()?.linkUpstreamBandwidthKbps

    /**
     * Below API 29 nothing is read, and SIGNAL_STRENGTH_UNSPECIFIED becomes null.
     */
    fun signalStrength(): Int? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) null
    else capabilities()?.signalStrength?.takeIf { it != NetworkCapabilities.SIGNAL_STRENGTH_UNSPECIFIED }

    /** The first transport (NetworkCapabilities.TRANSPORT_*) the network uses. */
    fun transportType(): Int? = capabilities()?.let { caps -> (0..MAX_TRANSPORT).firstOrNull { caps.hasTransport(it) } }

    /**
     * Counts the capability constants the network has; the array getter exists from API 31.
     */
    fun capabilityCount(): Int? =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) null else capabilities()?.capabilities?.size

    /** The uid of the app that owns the network, such as a VPN; null when none does. */
    fun ownerUid(): Int? =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) null else capabilities()?.ownerUid?.takeIf { it >= 0 }

    fun administratorCount(): Int? =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) null else capabilities()?.administratorUids?.size

    private companion object {
        /** TRANSPORT_SATELLITE, the highest transport of API 35. */
        const val MAX_TRANSPORT = 10
    }
}
