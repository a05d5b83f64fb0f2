/*
 * Converts one SpeedMeasurementResult.Measurement into a SpeedTestData of summary statistics over
 * its values, and back. encode derives median, min, max, success rate and two text forms of the
 * values. decode rebuilds a Measurement from host, ip, id, summary and results JSON only.
 */
package app.report.serializers

import app.jobs.SpeedTestData
import app.sdk.util.FileUtils
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult
import org.json.JSONArray
import app.sdk.core.domain.mapper.ResultConverter
import java.util.Collections

/**
 * Converter for SpeedMeasurementResult.Measurement <-> SpeedTestData
 */
class SpeedTestResultConverter : ResultConverter<SpeedMeasurementResult.Measurement, SpeedTestData> {

    override fun encode(o: SpeedMeasurementResult.Measurement): SpeedTestData {
        val host = o.server.host
        val ip = o.server.ip
        val id = o.name
        val meanLatency = o.average()

        // Null or empty values give -1 before rounding; otherwise the 50th percentile is used.
        val medianLatency = (o.values?.takeIf { it.isNotEmpty() }
            ?.let { SpeedMeasurementResult.percentile(it, 50) } ?: -1f)
            .let(FileUtils::roundFloat)

        // Smallest non-negative value; stays Float.MAX_VALUE when every value is negative
        val min = Math.round(o.values?.takeIf { it.isNotEmpty() }?.run {
            // Math.round of a Float yields an Int and clamps, so the Float.MAX_VALUE case ends as
            // 2147483647; null or empty values give -1.
            asSequence().filter { it >= 0 }.minOrNull() ?: Float.MAX_VALUE
        } ?: -1f)

        // Negative values are included here, so [-1, 3.6] rounds to 4.
        val max = Math.round(o.values?.takeIf { it.isNotEmpty() }?.run {
            Collections.max(this)
        } ?: -1f)

        val amount = o.values.size

        val probesJson = JSONArray().apply {
            o.values.forEach {
                put(it)
            }
        }.toString()

        val resultsSummary = o.summary

        // This is the share of strictly positive values, so zero counts as a failure: [10, 0, 20,
        // -1] gives 2/4 = 0.5.
        val successRate = o.values?.takeIf { it.isNotEmpty() }?.run {
            val successful = count { it > 0 }
            successful.toFloat() / size
        } ?: -1f

        val listAsString = FileUtils.joinValues(o.values, FileUtils.ListFormatter())

        // Strips every space from the joined text and wraps the result in brackets.
        val results = "[${listAsString.replace(" ", "")}]"

        return SpeedTestData(
            host,
            ip,
            id,
            meanLatency,
            medianLatency,
            min,
            max,
            amount,
            results,
            resultsSummary,
            successRate,
            probesJson
        )
    }

    /**
     * The computed statistics are not passed back.
     */
    override fun decode(o: SpeedTestData): SpeedMeasurementResult.Measurement {
        return SpeedMeasurementResult.Measurement(
            o.host,
            o.ip,
            o.id,
            o.resultsSummary,
            o.resultsJson
        )
    }
}
