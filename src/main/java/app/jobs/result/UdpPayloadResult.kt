/*
 * Writes one packet event of the UDP test as JSON through fieldsToJson, under keys such as
 * "sent_time_ns" and "local_port".
 */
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
    /**
     * type only reaches JobResult and is not a field of this class, so it is added by hand. A null
     * deviceInfo is left out.
     */
    override fun toJson(): JSONObject = fieldsToJson(this).put("type", type)
}
