package app.jobs

/**
 * A server's latency measurement as a task's jobs share it while the task runs: the server (host, ip,
 * id: its name), its mean latency, the median, the smallest non-negative and the largest probe, their
 * number, the probes as text ("[1.0,2.0]"), a summary ("answered/sent"), the share that answered and
 * the probes as a JSON array. Latencies are in ms; a probe that failed counts -1.
 */
class SpeedTestData(
    val host: String,
    val ip: String?,
    val id: String,
    val meanLatency: Float,
    val medianLatency: Float,
    val min: Int,
    val max: Int,
    val amount: Int,
    val resultsJson: String,
    val resultsSummary: String,
    val successRate: Float,
    val probesJson: String
)
