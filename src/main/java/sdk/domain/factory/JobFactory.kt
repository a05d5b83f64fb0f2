/*
 * Each Mapper wraps one function that builds a result from a JSONObject, offering it for objects
 * and for raw strings alike. Job types without their own class get a Mapper that stores the type
 * name and the JSON text in a plain JobResult.
 */
package sdk.domain.factory

import app.sdk.job.JobResult
import com.raltatia.sdk.data.job.JobType
import org.json.JSONObject
import sdk.data.job.result.CoreResult
import sdk.data.job.result.DownloadSpeedResult
import sdk.data.job.result.LatencyResult
import sdk.data.job.result.ServerResult
import sdk.data.job.result.UploadSpeedResult

/** Reads each job's result back from the JSON the SDK sent it as; types the app shows nothing of stay plain results. */
class JobFactory {
    class Mapper<out T : JobResult>(private val read: (JSONObject) -> T) {
        fun fromJson(json: JSONObject): T = read(json)
        /**
         * The string is parsed first, so malformed text throws JSONException before read is
         * called.
         */
        fun fromJsonString(json: String): T = read(JSONObject(json))
    }

    val coreResultMapper = Mapper(::CoreResult)
    val serverResultMapper = Mapper(::ServerResult)
    val latencyResultMapper = Mapper(::LatencyResult)
    val downloadResultMapper = Mapper(::DownloadSpeedResult)
    val uploadResultMapper = Mapper(::UploadSpeedResult)
    val sendResultsMapper = plain(JobType.SEND_RESULTS)
    val udpResultMapper = plain(JobType.UDP)
    val tracerouteResultMapper = plain(JobType.TRACEROUTE)

    /**
     * Stores the re-serialised object, so the kept text is JSONObject's toString() form rather
     * than the input string.
     */
    private fun plain(type: JobType) = Mapper { JobResult(type.name, it.toString()) }
}
