/*
 * Each class parses its JSON in the constructor and passes the job type name and the JSON's text
 * up to JobResult. Fields read through the private has()-checked helpers below, so a missing key
 * gives null instead of throwing.
 */
package sdk.data.job.result

import app.sdk.job.JobResult
import com.raltatia.sdk.data.job.JobType
import org.json.JSONObject

/*
 * The results of a manual speed test's jobs as the app reads them from their JSON; a value the JSON
 * leaves out is null.
 */

/** The core job's snapshot: the network type, the Wi-Fi connection (ip_address, ssid) and the location. */
class CoreResult(json: JSONObject) : JobResult(JobType.CORE.name, json.toString()) {
    /**
     * Defaults to -1 when network_type is absent or not a number.
     */
    val networkType: Int = json.optInt("network_type", -1)
    /**
     * Null when there is no wifi object; inside one, each missing field becomes null on its own.
     */
    val connectionInfo = json.optJSONObject("wifi")?.let { ConnectionInfo(it.int("ip_address"), it.string("ssid")) }
    val location = json.optJSONObject("location")?.let { Location(it.double("latitude"), it.double("longitude")) }

    class ConnectionInfo(val ipAddress: Int?, val networkName: String?)
    class Location(val latitude: Double?, val longitude: Double?)
}

/** The server the test chose (server_name) and its mean latency in ms (latency). */
class ServerResult(json: JSONObject) : JobResult(JobType.SERVER_SELECTION.name, json.toString()) {
    val serverName = json.string("server_name")
}

/** The median latency in whole ms, rounded up (latency), with each probe's time in ms (samples). */
class LatencyResult(json: JSONObject) : JobResult(JobType.LATENCY.name, json.toString()) {
    val latency = json.int("latency")
}

/** The mean download speed in kbit/s (speed), the bytes and ms it took (bytes, duration) and each sample's speed. */
class DownloadSpeedResult(json: JSONObject) : JobResult(JobType.DOWNLOAD_SPEED.name, json.toString()) {
    /**
     * optLong gives 0 when speed is absent.
     */
    val speed = json.optLong("speed")
}

/** The upload job's record: its speed from the OS counters (speed), or -1 there and the test's own count's (buffer_speed). */
class UploadSpeedResult(json: JSONObject) : JobResult(JobType.UPLOAD_SPEED.name, json.toString()) {
    /**
     * An absent or negative speed falls back to buffer_speed, which is itself 0 when absent. Speed
     * -1 with buffer_speed 5000 gives 5000; speed 0 is kept.
     */
    val speed = json.optLong("speed", -1).takeIf { it >= 0 } ?: json.optLong("buffer_speed")
}

/**
 * has() guards get*, which throws on a missing key; a key that is present but of the wrong type
 * still throws.
 */
private fun JSONObject.int(key: String): Int? = if (has(key)) getInt(key) else null
private fun JSONObject.double(key: String): Double? = if (has(key)) getDouble(key) else null
private fun JSONObject.string(key: String): String? = if (has(key)) getString(key) else null
