package app.jobs.result

import app.sdk.job.JobResult
import org.json.JSONObject

/** The progress of a UDP packet test: one packet sent, or one echo received. */
class UdpPayloadResult(
    val startTime: Long,
    val scheduledAt: Long,
    val networkLabel: String,
    type: String,
    val deviceInfo: String?,
    val timestamp: Long,
    val isSendPayload: Boolean,
    val index: Int,
    val localPort: Int,
    val packetCount: Int,
    val headerSize: Int,
    val sentTimeNs: Long,
    val recvTimeNs: Long,
    val echoNs: Long,
    val testId: Int,
    val testUrl: String,
    val testName: String
) : JobResult(type) {
    override fun toJson(): JSONObject = JSONObject()
        .put("start_time", startTime).put("scheduled_at", scheduledAt).put("network_label", networkLabel)
        .put("type", type).putOpt("device_info", deviceInfo).put("timestamp", timestamp)
        .put("is_send_payload", isSendPayload).put("index", index).put("local_port", localPort)
        .put("packet_count", packetCount).put("header_size", headerSize).put("sent_time_ns", sentTimeNs)
        .put("recv_time_ns", recvTimeNs).put("echo_ns", echoNs).put("test_id", testId)
        .put("test_url", testUrl).put("test_name", testName)
}
