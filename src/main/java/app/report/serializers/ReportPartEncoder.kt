/*
 * Builds JSON for the part first, then copies each top-level key and its value from it into a map,
 * in the order that the keys iterator gives.
 */
package app.report.serializers

import app.jobs.result.fieldsToJson
import app.sdk.job.JobResult
import app.sdk.core.domain.mapper.ResultConverter

/** A result part as a report event's fields: a job result's JSON, any other part's fields by snake_case name. */
class ReportPartEncoder<T : Any> : ResultConverter<T, Map<String, Any>> {
    override fun encode(o: T): Map<String, Any> {
        val json = if (o is JobResult) o.toJson() else fieldsToJson(o)
        return json.keys().asSequence().associateWith { json.get(it) }
    }
}
