/*
 * Each call builds a new job. Config update, core, UDP and send-results jobs are made here, and
 * every other type goes to the speed job factory. configUpdater is a function, so the updater is
 * fetched only when an update job is made. The UDP job takes its parts from the shared
 * SdkComponents instance, and its device id is set after construction. findJob gives null when
 * JobType.fromName finds no type.
 */
package app.sdk.core.data.jobs

import app.jobs.CoreJobFactory
import app.jobs.SendResultsJob
import app.jobs.SpeedJobFactory
import app.jobs.UdpTestJob
import app.jobs.UpdateConfigJob
import app.monitor.storage.TaskConstants
import app.sdk.job.BaseJob
import app.sdk.job.JobConfig
import app.sdk.holder.SdkComponents
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.domain.ConfigUpdater

/**
 * The jobs the SDK knows: a new job for a type, or for a type's name; null for one it has no job for.
 */
class JobRegistry(
    private val configUpdater: () -> ConfigUpdater, private val coreJobs: CoreJobFactory, private val speedJobs: SpeedJobFactory
) {
    fun create(type: JobType): BaseJob? = when (type) {
        JobType.UPDATE_CONFIG -> UpdateConfigJob(configUpdater(), TaskConstants(), JobConfig(type.name))
        JobType.CORE -> coreJobs.create()
        JobType.UDP -> SdkComponents.instance.let {
            UdpTestJob(it.context, it.configRepository, it.configReader(), TaskConstants(), JobConfig(type.name))
                .apply { deviceId = it.deviceIdProvider.getDeviceIdTime() }
        }
        JobType.SEND_RESULTS -> SendResultsJob.create(SdkComponents.instance, coreJobs.cellInfoReader)
        else -> speedJobs.create(type)
    }

    fun findJob(name: String): BaseJob? = JobType.fromName(name)?.let(::create)
}
