/*
 * Passes job progress on to every registered OnJobResultTestListener. It is both a binder stub
 * that clients register listeners with and a ResultListener that the job side calls. Each notify
 * method walks the listener list while holding the list's own monitor. notifyStart resets
 * lastResult and lastUpdateMillis, which notifyResultUpdate then uses to drop repeated and
 * too-frequent updates within a run.
 */
package app.sdk.jobresult

import app.monitor.storage.TaskConstants
import app.sdk.job.JobResult
import app.sdk.result.ResultListener
import com.raltatia.sdk.data.task.JobResultTestIBinder
import com.raltatia.sdk.data.task.OnJobResultTestListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Binder that forwards job results to the registered test listeners.
 */
class JobResultBinder(private val constants: TaskConstants) : JobResultTestIBinder.Stub(),
    ResultListener<JobResult?> {
    private var lastResult = ""
    private var listeners: CopyOnWriteArrayList<OnJobResultTestListener?> = CopyOnWriteArrayList()
    private var lastUpdateMillis: Long = 0

    override fun notifyStart(taskId: String?) {
        lastResult = ""
        lastUpdateMillis = 0
        synchronized(listeners) {
            for (jobResultTestListener in listeners) {
                jobResultTestListener?.onStart(taskId)
            }
        }
    }

    override fun notifyResultUpdate(
        taskId: String?,
        name: String?,
        value: JobResult?
    ) {
        // value must be non-null; the !! throws a NullPointerException otherwise.
        val result = value!!.resultString
        // An update whose text equals the last forwarded one is dropped, so listeners never
        // receive the same string twice in a row.
        if (result == lastResult) {
            return
        }
        val nowMillis = System.currentTimeMillis()
        // Throttle updates to at most one every 50 ms
        val cutoffMillis = lastUpdateMillis + 50
        // Example: the last forward was at 1000 ms and now is 1030 ms, so the cutoff of 1050 is
        // later and the update is dropped, never resent; at 1050 or after it passes. After
        // notifyStart the stored time is 0, so the first update passes.
        if (cutoffMillis > nowMillis) {
            return
        }
        lastUpdateMillis = System.currentTimeMillis()
        lastResult = result

        synchronized(listeners) {
            for (jobResultTestListener in listeners) {
                jobResultTestListener?.onResultUpdate(taskId, name, result)
            }
        }
    }

    override fun notifyComplete(taskId: String?, result: JobResult?) {
        synchronized(listeners) {
            for (jobResultTestListener in listeners) {
                // result!! is evaluated only inside the loop, so a null result throws only when at
                // least one listener is registered.
                jobResultTestListener?.onComplete(result!!.code, result.resultString)
            }

        }
    }

    /** The task's run has ended (completed, failed or stopped): no more results follow. */
    fun notifyStop(taskId: String?) {
        synchronized(listeners) {
            for (jobResultTestListener in listeners) {
                jobResultTestListener?.onStop(taskId)
            }
        }
    }

    override fun notifyError(taskId: String?, name: String?, errorMessage: String?) {
        synchronized(listeners) {
            for (jobResultTestListener in listeners) {
                jobResultTestListener?.onError(taskId, name, errorMessage)
            }
        }
    }

    override fun addListener(listener: OnJobResultTestListener?) {
        synchronized(listeners) {
            // Null and already registered listeners are ignored; hasListener takes the same
            // monitor again, which works because JVM monitors are reentrant.
            if (listener == null || hasListener(listener)) return
            listeners.add(listener)
        }
    }

    override fun removeListener(listener: OnJobResultTestListener?) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    fun hasListener(listener: OnJobResultTestListener?): Boolean {
        synchronized(listeners) {
            return listeners.contains(
                listener
            )
        }
    }

}
