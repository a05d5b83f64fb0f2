/*
 * Holds speed-test settings as mutable properties, which stay zero, empty or LATENCY until a
 * caller fills them. servers joins the three endpoint tiers into a new list on each read.
 * threshold picks one latency margin from the generation that CurrentSdkUtils.forNetworkType
 * reports for a network type.
 */
package app.sdk.core.speedtest.server

import app.sdk.holder.Endpoint
import app.util.CurrentSdkUtils
import com.raltatia.sdk.common.configurations.ServerSelectionMethod

/**
 * A task's speed test, as the tests read it: the fields of its DownloadConfig, the servers in order
 * of preference, the selection method and a latency threshold (ms) per network generation, each
 * read for one telephony network type of it (unknown, GPRS, EDGE, UMTS, HSDPA, LTE).
 */
class ServerConfig {
    var downloadDurationBg = 0
    var downloadDurationFg = 0
    var downloadThreads = 0
    var downloadThresholdInKilobytes = 0L
    var downloadTimeout = 0
    var numPings = 0
    var pingMaxDuration = 0
    var pingTimeout = 0
    var pingWaitTime = 0L
    var uploadDurationBg = 0
    var uploadDurationFg = 0
    var uploadThreads = 0
    var uploadThresholdInKilobytes = 0L
    var uploadTimeout = 0
    /**
     * Tier order matters: servers lists primary, then secondary, then tertiary, and ServerResolver
     * prefers earlier entries.
     */
    var primaryEndpoints: List<Endpoint> = emptyList()
    var secondaryEndpoints: List<Endpoint> = emptyList()
    var tertiaryEndpoints: List<Endpoint> = emptyList()
    var selectionMethod = ServerSelectionMethod.LATENCY
    /**
     * A margin of 0, the default, leaves LATENCY choosing only among servers tied with the
     * fastest.
     */
    var unknownThreshold = 0
    var twoGThreshold = 0
    var twoPoint5GThreshold = 0
    var threeGThreshold = 0
    var threePoint5GThreshold = 0
    var fourGThreshold = 0

    /** Every server, the preferred first. */
    val servers: List<Endpoint> get() = primaryEndpoints + secondaryEndpoints + tertiaryEndpoints

    /** The threshold for a telephony network type (unknown on Wi-Fi). */
    fun threshold(networkType: Int): Int = when (CurrentSdkUtils.forNetworkType(networkType)) {
        // Any generation outside these five branches falls to unknownThreshold. ServerResolver
        // passes NETWORK_TYPE_UNKNOWN whenever the connection is not mobile.
        CurrentSdkUtils.Generation.TWO_G -> twoGThreshold
        CurrentSdkUtils.Generation.TWO_POINT5_G -> twoPoint5GThreshold
        CurrentSdkUtils.Generation.THREE_G -> threeGThreshold
        CurrentSdkUtils.Generation.THREE_POINT5_G -> threePoint5GThreshold
        CurrentSdkUtils.Generation.FOUR_G -> fourGThreshold
        else -> unknownThreshold
    }
}
