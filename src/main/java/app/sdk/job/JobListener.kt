/*
 * Callbacks from jobs back to their task: start and stop events, partial and final results, and
 * errors.
 */
package app.sdk.job

/**
 * What a task hears from its jobs.
 */
interface JobListener {
    fun onStart(event: String)
    fun onStop(event: String)
    fun onResult(type: String, result: JobResult?)
    fun onError(jobName: String, message: String)
    fun submitResult(type: String, result: JobResult)
}
