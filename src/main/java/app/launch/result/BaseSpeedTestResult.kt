/*
 * Holds the values a speed test shows, all mutable and set one by one.
 */
package app.launch.result

/**
 * What a speed test shows: the network it ran on, the server, latency (ms) and speeds (kbit/s). A
 * has... flag tells a measured value from one not measured yet.
 */
open class BaseSpeedTestResult {
    /**
     * -1 until it is set.
     */
    var reportedNetworkType = -1
    var networkType = -1
    var ipAddress: String? = null
    var networkName: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var serverName: String? = null
    /**
     * While this is false, the 0 in latency is not a measurement. The same holds for each has flag
     * and its speed.
     */
    var hasLatency = false
    var latency = 0
    var hasDownloadSpeed = false
    var downloadSpeed = 0L
    var hasUploadSpeed = false
    var uploadSpeed = 0L

    /**
     * For example, hasLatency true with latency 25 prints "latency=25 ms", and false prints
     * "latency=-". reportedNetworkType, latitude and longitude are not printed.
     */
    override fun toString(): String = "network=$networkType ip=$ipAddress name=$networkName server=$serverName " +
        "latency=${if (hasLatency) "$latency ms" else "-"} download=${if (hasDownloadSpeed) "$downloadSpeed kbit/s" else "-"} " +
        "upload=${if (hasUploadSpeed) "$uploadSpeed kbit/s" else "-"}"
}
