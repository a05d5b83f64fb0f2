/*
 * Runs a LatencyTest against the resolved server, with this job as the listener. Each reportResult
 * call that has an answered probe builds a result, reports it and keeps it. After the test, the
 * last kept result goes to finish, or null when none was kept.
 */
package app.jobs

import app.sdk.core.speedtest.server.Endpoint
import app.sdk.core.speedtest.server.ServerConfig
import app.sdk.job.JobConfig
import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult
import org.json.JSONArray
import org.json.JSONObject
import sdk.collection.speed.engine.impl.tests.tasks.latency.LatencyTest
import sdk.data.job.result.LatencyResult
import kotlin.math.ceil

/**
 * Measures the latency of the task's server (num_pings probes, ping_wait_time apart, within
 * ping_max_duration) and reports it after each probe; it ends in error when no probe was answered.
 */
class LatencyJob(parts: Parts, jobConfig: JobConfig) : SpeedTestJob(parts, jobConfig),
    BaseSpeedTest.TestListener {
    private var last: LatencyResult? = null

    override fun run(config: ServerConfig, foreground: Boolean) {
        val resolver = resolver(config)
        val chosen = resolver.selectedServer()
        val server = Endpoint(chosen, resolver.getServerUrl(chosen, BaseSpeedTest.TestType.LATENCY))
        LatencyTest(server, config.numPings, config.pingWaitTime, config.pingTimeout, config.pingMaxDuration).apply {
            prepareTest(BaseSpeedTest.TestType.LATENCY, newResult())
            run(this@LatencyJob)
        }
        finish(last, "no probe answered")
    }

    override fun reportResult(result: SpeedMeasurementResult) {
        // Returns early while the result holds no latency probes.
        val probes = result.latency ?: return
        // Negative values mark probes that got no answer; only the rest count toward the median,
        // while samples still lists every value.
        val answered = probes.values.filter { it >= 0 }
        if (answered.isEmpty()) return
        // ceil rounds any fraction up, so a median of 32.1 ms is sent as 33.
        val median = SpeedMeasurementResult.percentile(answered, 50)
        // Each new result replaces the one before it, so finish gets the most recent.
        last = LatencyResult(
            JSONObject().put("server_name", probes.name).put("latency", ceil(median).toInt())
                .put("samples", JSONArray(probes.values.map { it.toDouble() }))
        ).also(::report)
    }

    override fun onTestStarted(result: SpeedMeasurementResult) {}
    override fun onTestFinished(result: SpeedMeasurementResult) {}
    override fun onSpeedResult(result: SpeedMeasurementResult) {}
}
