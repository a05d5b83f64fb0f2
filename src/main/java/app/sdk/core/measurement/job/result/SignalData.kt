/*
 * Carries one upload test's outcome as a job result, passing jobName to the JobResult base. It
 * keeps two measures side by side: the OS-counted speed and bytesSent, and the test's own
 * bufferSpeed and bufferBytesSent.
 */
package app.sdk.core.measurement.job.result

import app.jobs.result.fieldsToJson
import app.sdk.job.JobResult
import org.json.JSONObject

/**
 * The upload job's record; its JSON has each field under its snake_case name (a null one left out).
 * Dates are ms since the epoch (downsampled: to the hour), speeds kbit/s (speed from the OS's count,
 * -1 when the OS counted nothing; buffer_speed from the test's own count, -1 for no time), times ms;
 * speeds and times are the samples as text, events the test's log as a JSON array's text.
 */
class SignalData(
    val downsampledStartDate: Long,
    val startDate: Long,
    val jobId: String,
    val jobName: String,
    val sessionId: String?,
    val insertDate: Long,
    val timestamp: Long,
    val speed: Long,
    val bytesSent: Long,
    val bytesReceived: Long,
    val duration: Long?,
    val speeds: String,
    val times: String,
    val ip: String?,
    val host: String?,
    val port: Int,
    val cdnName: String?,
    val errorCode: Int,
    val events: String?,
    val monitorType: Int,
    val bufferSpeed: Long,
    val bufferBytesSent: Long
) : JobResult(jobName) {
    /**
     * fieldsToJson builds the keys from the properties, so renaming or adding a constructor
     * property changes the JSON.
     */
    override fun toJson(): JSONObject = fieldsToJson(this)
}
