/*
 * Reads the current Wi-Fi connection from WifiManager and matches it by BSSID to its entry in the
 * latest scan results. Every getter fetches the connection info or the scan again, so values can
 * come from different moments. Unknown platform values and missing data both become null, and
 * scan-backed values need a BSSID, so they are null without the fine location permission.
 */
package common.measurement.source

import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import app.monitor.state.SignalStatus

/**
 * The connected Wi-Fi network, with its access point's latest scan result. Without a connection its
 * values are null, as are those it reports unknown; the network's name, BSSID and scan need the location permission (isFineLocationGranted).
 */
class WifiSource(private val wifiManager: WifiManager?, private val permissions: SignalStatus) {
    /**
     * A networkId of -1 means there is no current network, so every info-based getter then returns
     * null.
     */
    private fun info(): WifiInfo? = wifiManager?.connectionInfo?.takeIf { it.networkId != -1 }

    private fun scan(): ScanResult? {
        val bssid = bssid() ?: return null
        // The first scan entry whose BSSID matches; null when the access point is absent from the
        // latest results.
        return wifiManager?.scanResults?.firstOrNull { it.BSSID == bssid }
    }

    /**
     * UNKNOWN_SSID becomes null and surrounding double quotes are stripped, so a name reported in
     * quotes as "Cafe" becomes Cafe; a name without both quotes is left as it is.
     */
    fun ssid(): String? = if (!permissions.isFineLocationGranted) null
    else info()?.ssid?.takeIf { it != WifiManager.UNKNOWN_SSID }?.removeSurrounding("\"")

    /**
     * Only readings above -127 are kept, so the no-RSSI value gives null.
     */
    fun rssi(): Int? = info()?.rssi?.takeIf { it > INVALID_RSSI }
    fun bssid(): String? = if (permissions.isFineLocationGranted) info()?.bssid else null
    fun isHiddenSsid(): Boolean? = info()?.hiddenSSID
    /**
     * Zero or negative speeds and frequencies mean unknown and become null.
     */
    fun linkSpeed(): Int? = info()?.linkSpeed?.takeIf { it > 0 }
    fun frequency(): Int? = info()?.frequency?.takeIf { it > 0 }

    /** Null where Android hides the address behind its placeholder (API 23 on). */
    fun macAddress(): String? = info()?.macAddress?.takeIf { it != HIDDEN_MAC_ADDRESS }

    fun networkId(): Int? = info()?.networkId

    /** The IPv4 address as WifiInfo gives it: an int in network byte order. */
    fun ipAddress(): Int? = info()?.ipAddress

    fun capabilities(): String? = scan()?.capabilities

    fun channelWidth(): Int? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) scan()?.channelWidth else null
    fun centerFrequency0(): Int? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) scan()?.centerFreq0 else null
    fun centerFrequency1(): Int? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) scan()?.centerFreq1 else null

    fun wifiStandard(): Int? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) null
    else info()?.wifiStandard?.takeIf { it != ScanResult.WIFI_STANDARD_UNKNOWN }

    /**
     * Asks the adapter rather than the connection, so it answers even while disconnected.
     */
    fun is5GhzSupported(): Boolean? = wifiManager?.is5GHzBandSupported
    fun isPasspoint(): Boolean? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) info()?.isPasspointAp else null
    fun txLinkSpeed(): Int? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) info()?.txLinkSpeedMbps?.takeIf { it > 0 } else null

    /** WifiInfo.SECURITY_TYPE_* from API 31; null while unknown. */
    fun securityType(): Int? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) null
    else info()?.currentSecurityType?.takeIf { it != WifiInfo.SECURITY_TYPE_UNKNOWN }

    /** The Passpoint operator's name that the access point announces. */
    fun operatorName(): String? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) null
    else scan()?.operatorFriendlyName?.toString()?.ifEmpty { null }

    /** When the access point was last seen, in microseconds since boot. */
    fun scanTimestamp(): Long? = scan()?.timestamp

    /**
     * Null without a WifiManager; otherwise true exactly when info() finds a current network.
     */
    fun isConnected(): Boolean? = wifiManager?.let { info() != null }

    private companion object {
        const val HIDDEN_MAC_ADDRESS = "02:00:00:00:00:00"

        /** What WifiInfo reports while it has no RSSI. */
        const val INVALID_RSSI = -127
    }
}
