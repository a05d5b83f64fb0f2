/*
 * Turns a JobType into a new job. The three jobs that run before the upload share one Parts, which
 * holds the config store, the parser, the converter, the result store and the network checker. The
 * upload job gets those same pieces one by one, plus settings of its own.
 */
package app.jobs

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import app.monitor.storage.ConfigStore
import app.monitor.storage.ResultStore
import app.monitor.storage.TaskConstants
import app.pipeline.bundle.ServerConfigParser
import app.report.serializers.SpeedTestResultConverter
import app.sdk.core.measurement.settings.UploadTestSettings
import app.sdk.holder.DeviceInfo
import app.sdk.holder.logging.ErrorReporter
import app.sdk.job.BaseJob
import app.sdk.job.JobConfig
import app.telephony.CellInfoReader
import com.raltatia.sdk.data.job.JobType
import monitor.NetworkStateChecker

/** Builds the speed test's jobs; they share the task's measurements, the back config's speed test and the device's networks. */
class SpeedJobFactory(
    private val context: Context,
    private val configStore: ConfigStore,
    private val measurements: ResultStore,
    private val telephony: CellInfoReader,
    reporter: ErrorReporter
) {
    /**
     * This is built once per factory, so every job made by one factory reads and writes the same
     * stores and the same network checker.
     */
    private val parts = SpeedTestJob.Parts(
        context, configStore, ServerConfigParser(reporter), SpeedTestResultConverter(), measurements, telephony,
        NetworkStateChecker(DeviceInfo(), context.getSystemService(WifiManager::class.java), context.getSystemService(ConnectivityManager::class.java))
    )

    fun create(type: JobType): BaseJob? {
        // The config is named after the enum constant; for example, JobType.LATENCY gives
        // "LATENCY".
        val config = JobConfig(type.name)
        // Every type that is not listed here gives null, so callers must handle a null job.
        return when (type) {
            JobType.SERVER_SELECTION -> ServerSelectionJob(parts, config)
            JobType.LATENCY -> LatencyJob(parts, config)
            JobType.DOWNLOAD_SPEED -> DownloadSpeedJob(parts, config)
            // The upload job is not a SpeedTestJob, so Parts is taken apart here and its pieces
            // are passed one by one.
            JobType.UPLOAD_SPEED -> UploadSpeedJob(
                context, UploadTestSettings(context, parts.network, telephony), configStore, parts.serverConfigs,
                parts.converter, measurements, telephony, parts.network, TaskConstants(), config
            )
            else -> null
        }
    }
}
