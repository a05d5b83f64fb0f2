/*
 * Reads every saved result, encodes them with InstallationReportEncoder into one JSON body, and
 * hands that body to the Uploader with the client id and secret headers. The uploader's result
 * callback sets sent. Only after a success are exactly the uploaded rows deleted, under the
 * database lock. create builds the report settings, the encoder's part encoders and the job from a
 * ComponentHolder.
 */
package app.jobs

import app.core.sdk.data.location.LocationManagerSource
import app.monitor.storage.DatabaseTaskDataSource
import app.report.serializers.DeviceInfoJsonEncoder
import app.report.serializers.InstallationReportEncoder
import app.report.serializers.ReportPartEncoder
import app.sdk.api.ConfigError
import app.sdk.api.Uploader
import app.sdk.holder.ComponentHolder
import app.sdk.holder.SdkLogger
import app.sdk.holder.ReportSettings
import app.sdk.holder.SdkSettings
import app.sdk.job.BaseJob
import app.sdk.job.JobConfig
import app.sdk.job.JobResult
import app.telephony.CellInfoReader
import com.raltatia.sdk.data.job.JobType
import org.json.JSONObject

/**
 * Sends the saved job results as one report to the task's data endpoint, else the SDK's (SDK
 * settings: data_endpoint, empty as the app ships), and removes the results it sent; with none
 * saved it sends nothing. Without an endpoint, when the connection fails, or when the server answers
 * with a status other than 2xx, the job ends in error and the results stay for the next send.
 */
class SendResultsJob(
    private val store: DatabaseTaskDataSource,
    private val encoder: InstallationReportEncoder,
    private val settings: SdkSettings,
    private val uploader: Uploader,
    config: JobConfig
) : BaseJob(config) {
    override val name = JobType.SEND_RESULTS.name

    override fun execute(startTime: Long, id: String, dataEndpoint: String?, isFG: Boolean) {
        // BaseJob's execute runs first, before any result is read.
        super.execute(startTime, id, dataEndpoint, isFG)
        // Results saved after this read are not in this report and are not deleted, because
        // deletion uses the ids read here.
        val results = store.getAll()
        // Nothing saved (e.g. a manual run without consent): nothing is sent, not even the device info.
        if (results.isEmpty()) return finish(JobResult(name, JSONObject().put("sent", 0).toString()), "")
        // The task hands on its own data endpoint, which the back config may give; else the SDK's.
        val endpoint = dataEndpoint?.takeIf { it.isNotEmpty() } ?: settings.getString(SdkSettings.DATA_ENDPOINT, null)
        // Both an empty task endpoint and an empty or missing SDK setting end here, before any
        // upload is tried.
        if (endpoint.isNullOrEmpty()) return finish(null, "no data endpoint")
        // The check after upload reads this flag at once, so only a result delivered before upload
        // returns counts as a success.
        var sent = false
        uploader.setProgressListener(object : Uploader.UploadProgressListener {
            override fun onUploadProgress(uploaded: Int, total: Int) {}
            override fun onUploadResult(result: ConfigError) {
                sent = result is ConfigError.Success
            }
        })
        val headers = mapOf(
            "Content-Type" to "application/json",
            "X-CLIENT-ID" to settings.getString(SdkSettings.CLIENT_ID, "").orEmpty(),
            "X-CLIENT-SECRET" to settings.getString(SdkSettings.CLIENT_SECRET, "").orEmpty()
        )
        uploader.upload(endpoint, encoder.encode(results).toByteArray(), headers, 0)
        if (!sent) return finish(null, "upload failed")
        // Locking on the database object keeps this delete from interleaving with other code that
        // locks on the same object.
        synchronized(store.database) { store.database.deleteByIds(store.taskTable, results.map { it.jobId() }) }
        // sent counts the results in this report: 12 when 12 rows were read and deleted.
        finish(JobResult(name, JSONObject().put("sent", results.size).toString()), "")
    }

    companion object {
        /** The job on the SDK's parts: its result store, settings, uploader and the device's telephony. */
        fun create(sdk: ComponentHolder, cellInfoReader: CellInfoReader): SendResultsJob {
            // Log lines go to the SDK's crash reporter.
            val logger = SdkLogger { level, message -> sdk.crashReporter.logMessage(level, message) }
            // A new LocationManagerSource is made here for ReportSettings, separate from the one
            // each CoreJobFactory holds.
            val settings = ReportSettings(
                sdk.context, cellInfoReader, sdk.sdkSettings, sdk.deviceIdProvider, LocationManagerSource(sdk.context),
                sdk.configRepository, logger
            )
            // Nine ReportPartEncoder instances and a DeviceInfoJsonEncoder are passed in parameter
            // order, with settings last.
            val encoder = InstallationReportEncoder(
                ReportPartEncoder(), ReportPartEncoder(), ReportPartEncoder(), ReportPartEncoder(), ReportPartEncoder(),
                ReportPartEncoder(), ReportPartEncoder(), ReportPartEncoder(), ReportPartEncoder(), DeviceInfoJsonEncoder(),
                settings
            )
            return SendResultsJob(
                sdk.resultRepository, encoder, sdk.sdkSettings.settings, sdk.dependencies.uploader,
                JobConfig(JobType.SEND_RESULTS.name)
            )
        }
    }
}
