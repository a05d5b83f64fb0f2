/*
 * Runs one configuration update and reports it as a job. execute calls the updater and records the
 * wall-clock time taken just before that call in an UpdateConfigResult. It sends that result as
 * progress, marks the job FINISHED, then sends the same result as completion.
 */
package app.jobs

import app.jobs.result.UpdateConfigResult
import app.monitor.storage.TaskConstants
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.domain.ConfigUpdater
import com.raltatia.sdk.domain.job.JobState
import app.sdk.job.BaseJob
import app.sdk.job.JobConfig

class UpdateConfigJob(
    private val configUpdater: ConfigUpdater,
    private val constants: TaskConstants,
    override val config: JobConfig
) : BaseJob(config) {

    override val name = JobType.UPDATE_CONFIG.name

    private lateinit var updateResult: UpdateConfigResult

    override fun execute(startTime: Long, id: String, netLabel: String?, isFG: Boolean) {
        super.execute(startTime, id, netLabel, isFG)

        // Taken before the update call, so the result's start time covers the update.
        val startedTime = System.currentTimeMillis()
        configUpdater.updateBackConfig()

        val result = UpdateConfigResult(
            scheduledAt = this@UpdateConfigJob.startTime,
            networkLabel = networkLabel(),
            startTime = startedTime,
        )
        updateResult = result

        // The same result object goes out here as progress and again, after the state is set, as
        // the completion result.
        jobListener?.onJobProgress(name, result)

        this.startTime = startTime
        this.jobId = id
        this.state = JobState.FINISHED
        jobListener?.onJobCompleted(name, updateResult)
    }
}
