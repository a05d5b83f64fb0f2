/*
 * Writes a config update job's run as JSON: when it was scheduled, the network it ran on and when
 * it began.
 */
package app.jobs.result

import app.sdk.job.JobResult
import com.raltatia.sdk.data.job.JobType
import org.json.JSONObject

data class UpdateConfigResult(val scheduledAt: Long, val networkLabel: String, val startTime: Long) :
    JobResult(JobType.UPDATE_CONFIG.name) {
    /**
     * The JSON is built by hand, so these three keys are the only ones written.
     */
    override fun toJson(): JSONObject = JSONObject()
        .put("scheduled_at", scheduledAt).put("network_label", networkLabel).put("start_time", startTime)
}
