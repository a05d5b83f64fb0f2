/*
 * Holds at most one listener in an AtomicReference, so any thread can set, swap or clear it.
 * Listener declares per-task callbacks for results, completion, cancellation and data updates.
 */
package sdk.secret.job

import app.sdk.job.JobResult
import java.util.concurrent.atomic.AtomicReference

/**
 * Hands the results of manual tasks to the one listener the app has set, if any.
 */
class ResultReporter {
    val holder = AtomicReference<Listener?>()

    interface Listener {
        fun onResult(taskId: String, taskName: String, result: JobResult)
        fun onComplete(taskId: String, result: JobResult)
        fun onCancel(taskId: String)
        fun onDataUpdate(taskId: String, name: String, data: String)
    }
}
