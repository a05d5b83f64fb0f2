package app.jobs

/**
 * Measurements that a task's jobs share while it runs, such as the samples of a speed test.
 */
class SpeedTestData(val name: String, val value: Double)
