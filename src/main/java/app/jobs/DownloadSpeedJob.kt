/*
 * Resolves a server through the SpeedTestJob base and runs a ThroughputTest against its download
 * URL, with this job as the listener. Each sample is reported through onSpeedResult, and finish
 * then gets the final result or the error.
 */
package app.jobs

import app.sdk.core.speedtest.server.ServerConfig
import app.sdk.job.JobConfig
import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult
import org.json.JSONArray
import org.json.JSONObject
import sdk.collection.speed.engine.impl.tests.tasks.throughput.ThroughputTest
import sdk.data.job.result.DownloadSpeedResult

/**
 * Measures the download speed from the task's server (download_threads threads for the foreground
 * or background duration, or up to the data cap) and reports it at each sample; it ends in error
 * when no byte came.
 */
class DownloadSpeedJob(parts: Parts, jobConfig: JobConfig) : SpeedTestJob(parts, jobConfig),
    BaseSpeedTest.TestListener {
    /**
     * Set before the test starts, so that the results sent from onSpeedResult carry the chosen
     * server's name.
     */
    private var server = ""

    override fun run(config: ServerConfig, foreground: Boolean) {
        val resolver = resolver(config)
        server = resolver.selectedServer()
        val result = newResult()
        ThroughputTest(
            resolver.getServerUrl(server, BaseSpeedTest.TestType.DOWNLOAD),
            if (foreground) config.downloadDurationFg else config.downloadDurationBg, config.downloadThreads,
            config.downloadThresholdInKilobytes * 1024, config.downloadTimeout
        ).apply {
            prepareTest(BaseSpeedTest.TestType.DOWNLOAD, result)
            // finish below reads result, the same object that was handed to prepareTest here.
            run(this@DownloadSpeedJob)
        }
        // A final result is built only when bufferBytes is above zero; otherwise finish gets null
        // along with the error text.
        finish(if (result.bufferBytes > 0) toResult(result) else null, "no data came")
    }

    private fun toResult(result: SpeedMeasurementResult) = DownloadSpeedResult(
        JSONObject().put("server_name", server)
            .put("speed", result.bufferSpeed().toLong())
            .put("bytes", result.bufferBytes).put("duration", result.bufferDuration)
            .put("speeds", JSONArray(result.bufferSpeeds.map { it.toDouble() }))
    )

    /**
     * Each sample is reported as it arrives, built the same way as the final result.
     */
    override fun onSpeedResult(result: SpeedMeasurementResult) = report(toResult(result))
    override fun onTestStarted(result: SpeedMeasurementResult) {}
    override fun onTestFinished(result: SpeedMeasurementResult) {}
    override fun reportResult(result: SpeedMeasurementResult) {}
}
