package app.sdk.core.speedtest.server

import app.sdk.holder.Endpoint
import app.util.CurrentSdkUtils
import com.raltatia.sdk.common.configurations.ServerSelectionMethod

/**
 * A task's speed test, as the tests read it: the fields of its DownloadConfig, the servers in order
 * of preference, the selection method and a latency threshold (ms) per telephony network type of
 * each generation (value0 unknown, value1 GPRS, value2 EDGE, value3 UMTS, value8 HSDPA, value13 LTE).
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
    var primaryEndpoints: List<Endpoint> = emptyList()
    var secondaryEndpoints: List<Endpoint> = emptyList()
    var tertiaryEndpoints: List<Endpoint> = emptyList()
    var selectionMethod = ServerSelectionMethod.LATENCY
    var value0 = 0
    var value1 = 0
    var value2 = 0
    var value3 = 0
    var value8 = 0
    var value13 = 0

    /** Every server, the preferred first. */
    val servers: List<Endpoint> get() = primaryEndpoints + secondaryEndpoints + tertiaryEndpoints

    /** The threshold for a telephony network type (unknown on Wi-Fi). */
    fun threshold(networkType: Int): Int = when (CurrentSdkUtils.forNetworkType(networkType)) {
        CurrentSdkUtils.Generation.TWO_G -> value1
        CurrentSdkUtils.Generation.TWO_POINT5_G -> value2
        CurrentSdkUtils.Generation.THREE_G -> value3
        CurrentSdkUtils.Generation.THREE_POINT5_G -> value8
        CurrentSdkUtils.Generation.FOUR_G -> value13
        else -> value0
    }
}
