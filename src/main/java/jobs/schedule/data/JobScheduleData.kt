/*
 * Immutable record pairing a job id with its optional name and schedule.
 */
package jobs.schedule.data

import com.raltatia.sdk.domain.schedule.Schedule

data class JobScheduleData(
    val jobId: Long,
    val jobName: String?,
    val schedule: Schedule?
)
