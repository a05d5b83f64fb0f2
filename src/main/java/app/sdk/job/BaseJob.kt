/*
 * Base of every job a task runs. execute records the run's start and id and marks the job STARTED,
 * subclasses report through jobListener, and finish or cancel move the state on. The default
 * listener tags each result with the owning task's id and name before passing it to that task.
 * task must be set before results flow, or they are dropped.
 */
package app.sdk.job

import app.tasks.Task
import com.raltatia.sdk.domain.job.JobState

/**
 * A step of a task. The task that runs it is set before execute; progress and completion go to
 * jobListener, which by default hands them to that task.
 */
abstract class BaseJob(open val config: JobConfig) {
    abstract val name: String

    var state: JobState = JobState.READY
    var startTime: Long = 0
    var jobId: String = ""
    var task: Task? = null
    /** The device id the job's results carry. */
    var deviceId: String? = null
    private var netLabel: String? = null
    private var executeStartTime = 0L

    interface Listener {
        fun onJobProgress(name: String, result: JobResult)
        fun onJobCompleted(name: String, result: JobResult)
        /** The job ended without a result; error says why. */
        fun onJobCompleted(name: String, error: String)
    }

    /**
     * task is read when each event arrives, not when the listener is made, so setting task later
     * still routes events to it.
     */
    open var jobListener: Listener? = object : Listener {
        override fun onJobProgress(name: String, result: JobResult) {
            task?.let { t -> t.submitResult(name, stamp(t, result)) }
        }

        override fun onJobCompleted(name: String, result: JobResult) {
            task?.let { t -> t.onResult(name, stamp(t, result)) }
        }

        override fun onJobCompleted(name: String, error: String) {
            task?.onError(name, error)
        }
    }

    /**
     * Changes the result in place rather than copying it.
     */
    private fun stamp(task: Task, result: JobResult): JobResult {
        result.taskId = task.taskId
        result.taskName = task.name
        return result
    }

    /** The id a task's config uses for this job. */
    fun jobId(): String = name

    fun jobTypeName(): String = name

    /**
     * Empty when execute got no label or has not run yet.
     */
    fun networkLabel(): String = netLabel.orEmpty()

    /** When the current run of execute began (wall clock, ms). */
    fun currentStartTime(): Long = executeStartTime

    open fun execute(startTime: Long, id: String, netLabel: String?, isFG: Boolean) {
        this.startTime = startTime
        this.jobId = id
        this.netLabel = netLabel
        // Kept apart from startTime, which is whatever value the caller passed in.
        executeStartTime = System.currentTimeMillis()
        state = JobState.STARTED
    }

    /** Ends the job with its last result, or in error without one. */
    fun finish(result: JobResult?, error: String) {
        state = if (result != null) JobState.FINISHED else JobState.ERROR
        // A null result always gives ERROR and the error-string overload, even when error is
        // empty.
        if (result != null) jobListener?.onJobCompleted(name, result) else jobListener?.onJobCompleted(name, error)
    }

    /** Stops a started job; a job in any other state is left as it is. */
    open fun cancel(taskId: Long, taskName: String) {
        // The listener is not told of a cancel.
        if (state == JobState.STARTED) state = JobState.ERROR
    }
}
