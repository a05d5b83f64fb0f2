/*
 * Converts a job result to its row and back. JobResultTable leaves the id out of its values, so
 * the database assigns one. Every row read back becomes a SummaryData, whatever result type wrote
 * it, and its task id and name are set afterwards.
 */
package app.sdk.store

import app.jobs.SummaryData
import app.sdk.job.JobResult
import sdk.secret.convert.EntityMapper
import sdk.secret.entity.JobResultEntity

/** A job result as the database stores it: its task, type and JSON. */
class JobResultEntityMapper : EntityMapper<JobResultEntity, JobResult> {
    override fun toEntity(model: JobResult): JobResultEntity =
        JobResultEntity(0, model.taskId, model.taskName, model.type, model.toJson().toString())

    override fun fromEntity(entity: JobResultEntity): JobResult =
        SummaryData(entity.id, entity.type, entity.json).apply {
            taskId = entity.taskId
            taskName = entity.taskName
        }
}
