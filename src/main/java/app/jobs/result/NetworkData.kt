package app.jobs.result

import app.sdk.job.JobResult
import org.json.JSONArray
import org.json.JSONObject

/** A UDP packet test's result: packets sent, received and lost, jitter, rate and the server. */
class NetworkData(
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
    override fun toJson(): JSONObject = JSONObject()
        .put("start_time", startTime).put("scheduled_at", scheduledAt).put("network_label", networkLabel)
        .put("type", type).putOpt("device_info", deviceInfo).put("timestamp", timestamp)
        .put("number_of_packet_sent", numberOfPacketSent).put("number_of_packet_received", numberOfPacketReceived)
        .put("number_of_packet_lost", numberOfPacketLost).put("packet_loss_percentage", packetLossPercentage)
        .put("jitter_millis", jitterMillis).put("data_rate_kbps", dataRateKbps)
        .put("ip_detected_by_server", ipDetectedByServer).put("error_code", errorCode)
        .put("send_call_times", JSONArray(sendCallTimes)).put("received_call_times", JSONArray(receivedCallTimes))
        .put("test_complete", testComplete).put("detail_error", detailError).put("test_name", testName)
}
