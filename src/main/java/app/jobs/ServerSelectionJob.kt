/*
 * Probes every candidate server for latency, stores those probes where later jobs of the same task
 * can read them, and then picks a server from this run's own probes. The chosen server and its
 * latency are reported both as progress and as the job's end.
 */
package app.jobs

import app.sdk.core.speedtest.server.Endpoint
import app.sdk.core.speedtest.server.ServerConfig
import app.sdk.core.speedtest.test.http.ServerResolver
import app.sdk.job.JobConfig
import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest
import org.json.JSONObject
import sdk.collection.speed.engine.impl.tests.tasks.ServerSelectionTest
import sdk.data.job.result.ServerResult

/**
 * Measures every server of the speed test (num_pings probes each, ping_wait_time apart), keeps the
 * measurements for the task's later jobs and reports the server chosen; it ends in error when no
 * server answered.
 */
class ServerSelectionJob(parts: Parts, jobConfig: JobConfig) : SpeedTestJob(parts, jobConfig) {

    override fun run(config: ServerConfig, foreground: Boolean) {
        // An empty list means this first resolver is given no measurements, so it serves only for
        // the candidate servers and their URLs.
        val candidates = resolver(config, emptyList())
        val servers = candidates.servers.map {
            // Each server is probed at the URL it gives for the latency test.
            Endpoint(it.name, candidates.getServerUrl(it.name, BaseSpeedTest.TestType.LATENCY))
        }
        val result = newResult()
        // prepareTest and then run are called on the same result that is read after them.
        ServerSelectionTest(servers, config.numPings, config.pingWaitTime, config.pingTimeout).apply {
            prepareTest(BaseSpeedTest.TestType.LATENCY, result)
            run()
        }
        // These probes are saved under this run's startTime, which is the key that resolver's
        // default list reads back in later jobs of the task.
        parts.measurements.saveMeasurements(startTime, result.measurements.map(parts.converter::encode))
        // This second resolver ranks the servers by the probes of this run only.
        val chosen = resolver(config, result.measurements).selectServer(candidates.servers)
        // When no server is chosen, the job ends with a null result and nothing is reported.
        if (chosen == ServerResolver.INVALID_SERVER) return finish(null, "no server answered")
        val latency = result.measurements.first { it.name == chosen }.average()
        val serverResult = ServerResult(JSONObject().put("server_name", chosen).put("latency", latency.toDouble()))
        report(serverResult)
        finish(serverResult, "")
    }
}
