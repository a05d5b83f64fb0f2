/*
 * Writes a UDP test's final counts and rates as JSON through fieldsToJson. The two timing lists
 * are stored as JSON text and are parsed back into arrays on output.
 */
package app.jobs.result

import app.sdk.job.JobResult
import org.json.JSONArray
import org.json.JSONObject

/** A UDP packet test's result: packets sent, received and lost, jitter, rate and the server. */
class UdpTestResult(
    val startTime: Long,
    val scheduledAt: Long,
    val networkLabel: String,
    type: String,
    val deviceInfo: String?,
    val timestamp: Long,
    val numberOfPacketSent: Int,
    val numberOfPacketReceived: Int,
    val numberOfPacketLost: Int,
    val packetLossPercentage: Double,
    val jitterMillis: Double,
    val dataRateKbps: Double,
    val ipDetectedByServer: String,
    val errorCode: Int,
    /** JSON arrays of each packet's send time and each echo's receive time (ns from the start, -1 for none). */
    val sendCallTimes: String,
    val receivedCallTimes: String,
    val testComplete: Boolean,
    val detailError: String,
    val testName: String
) : JobResult(type) {
    /**
     * fieldsToJson writes the call times as strings, and these put calls replace them with arrays.
     * If the text is not a JSON array, JSONArray throws and toJson fails. type is not a field, so
     * it is added by hand.
     */
    override fun toJson(): JSONObject = fieldsToJson(this).put("type", type)
        .put("send_call_times", JSONArray(sendCallTimes)).put("received_call_times", JSONArray(receivedCallTimes))
}
