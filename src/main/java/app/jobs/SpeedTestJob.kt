/*
 * Gives the speed test's jobs a common flow. execute turns the back config's download_config into
 * a ServerConfig and passes it to the subclass's run. run builds results with newResult, chooses
 * servers with resolver and reports through report before it calls finish. Jobs of one task share
 * measurements through ResultStore, which is keyed by startTime and encoded and decoded by the
 * converter.
 */
package app.jobs

import android.content.Context
import android.text.format.DateUtils
import app.monitor.storage.ConfigStore
import app.monitor.storage.ConnectionInfo
import app.monitor.storage.ResultStore
import app.report.serializers.SpeedTestResultConverter
import app.sdk.core.speedtest.server.ServerConfig
import app.sdk.core.speedtest.test.http.ServerResolver
import app.sdk.job.BaseJob
import app.sdk.job.JobConfig
import app.sdk.job.JobResult
import app.sdk.model.DownloadConfig
import app.sdk.parser.ConfigParser
import app.telephony.CellInfoReader
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult

/**
 * A job of the speed test before the upload: it reads the task's speed test from the back config
 * (download_config) and the servers measured earlier in the task, runs, and reports each result as
 * progress and its last one as its end. Without a speed test in the config it ends in error "unknown".
 */
abstract class SpeedTestJob(val parts: Parts, jobConfig: JobConfig) : BaseJob(jobConfig) {
    /** What the speed test's jobs share: the back config, the task's measurements and the device's networks. */
    class Parts(
        val context: Context, val configStore: ConfigStore, val serverConfigs: ConfigParser<in DownloadConfig?, out ServerConfig?>,
        val converter: SpeedTestResultConverter, val measurements: ResultStore, val telephony: CellInfoReader,
        val network: ConnectionInfo
    )

    /**
     * The name is the job type string held by the JobConfig, so every progress callback carries
     * that string.
     */
    override val name: String get() = config.jobType

    /**
     * This is reached only with a parsed config. The subclass ends the job itself through finish,
     * as ServerSelectionJob does, and foreground is execute's isFG.
     */
    abstract fun run(config: ServerConfig, foreground: Boolean)

    override fun execute(startTime: Long, id: String, netLabel: String?, isFG: Boolean) {
        // The base job's handling runs before any config lookup or subclass work.
        super.execute(startTime, id, netLabel, isFG)
        // A missing default config, bundle or downloadConfig passes null to parse, because the
        // parser accepts null input. A null result from parse ends the job with error "unknown".
        val config = parts.serverConfigs.parse(parts.configStore.defaultConfig?.bundle?.downloadConfig)
        if (config == null) finish(null, "unknown") else run(config, isFG)
    }

    /** A new result of the network the test runs on. */
    fun newResult() =
        SpeedMeasurementResult(parts.network.networkType, parts.telephony.getNetworkType(), emptyList())

    /** Chooses among the servers measured earlier in this task. */
    fun resolver(config: ServerConfig, measured: List<SpeedMeasurementResult.Measurement?> =
        parts.measurements.getMeasurements(startTime)?.map(parts.converter::decode).orEmpty()) =
        ServerResolver(parts.context, parts.network, parts.telephony, config, measured)

    fun report(result: JobResult) {
        // With no listener set, the result is dropped without an error.
        jobListener?.onJobProgress(name, result)
    }
}

/** When the job's run began, to the hour. */
fun BaseJob.getDownsampledStartDate(): Long = currentStartTime() - currentStartTime() % DateUtils.HOUR_IN_MILLIS
