/*
 * A Task runs one configured list of jobs, acts as their JobListener, and reports its progress to
 * an optional RemoteTaskCallback. Each non-null result from onResult is added to the results list.
 * Once every job is FINISHED and a non-null result arrives, the list is saved (if there is
 * consent) and the task becomes COMPLETED. onError marks the task ERROR, tells the listener, may
 * save partial results and then calls stop, which cancels the jobs and deletes the task's shared
 * measurements. The state field is shared by these paths and decides which of them act.
 */
package app.tasks

import app.monitor.storage.ConsentStore
import app.monitor.storage.ResultStore
import app.monitor.storage.TaskDataSource
import app.sdk.callback.BaseTrigger
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.domain.job.JobState
import com.raltatia.sdk.domain.schedule.Schedule
import com.raltatia.sdk.domain.task.TaskState
import app.sdk.job.BaseJob
import app.sdk.job.JobListener
import app.sdk.job.JobResult

/**
 * Equality and hashing cover the config fields plus the mutable results and state, but not the
 * repositories, listener, failedJob or rescheduleOnFailFromThisTaskOnwards, so a task's hash
 * changes as it runs.
 */
data class Task(
    @JvmField val taskId: Long,
    @JvmField val name: String,
    val dataEndpoint: String? = null,
    @JvmField val executeTriggers: List<BaseTrigger> = mutableListOf(),
    @JvmField val interruptionTriggers: List<BaseTrigger> = mutableListOf(),
    @JvmField val schedule: Schedule,
    @JvmField val jobs: List<BaseJob>,
    val jobResultRepository: TaskDataSource,
    val sharedJobDataRepository: ResultStore,
    val privacyRepository: ConsentStore,
    val initialState: TaskState = TaskState.READY,
    val savePartialJobsResults: Boolean = true,
    @JvmField val isScheduledInPipeline: Boolean = false,
    @JvmField val isNetworkIntensive: Boolean = false,
    val rescheduleOnFailFromThisTaskOnwards: String
): JobListener{
    /**
     * May stay null: every notification uses a safe call, so a task without a listener still runs
     * its jobs but reports nothing.
     */
    var listener: RemoteTaskCallback? = null
    /**
     * Set only by onError to the job name it receives, and nothing in this class clears it.
     */
    var failedJob: String? = null
    /**
     * Grows with each non-null result from onResult and is emptied when a SEND_RESULTS result
     * arrives; saveResults stores what it holds at that moment.
     */
    val results: ArrayList<JobResult> = ArrayList()
    /**
     * Starts at initialState; onError, stop and onResult move it on.
     */
    @JvmField var state: TaskState = initialState

    /**
     * Label built from name and id, for example name "sync" and id 7 give "[sync:7]".
     */
    fun tag(): String {
        return "[$name:$taskId]"
    }

    fun diagnosticLabel(): String = tag()

    /**
     * Passes one job result straight to the listener along with the schedule's manualExecution
     * flag, without adding it to results or changing state.
     */
    override fun submitResult(type: String, result: JobResult) {
        listener?.apply {
            onJobResult(
                name,
                type,
                result,
                schedule.manualExecution
            )
        }
    }

    fun stop() {
        // Only a running task is cancelled, or one that a job's error ended (onError has told the
        // listener, so it keeps its ERROR state and is not reported again); calls in any other
        // state change nothing.
        if (state != TaskState.STARTED && state != TaskState.ERROR) {
            tag()
            return
        }
        val failed = state == TaskState.ERROR
        if (!failed) state = TaskState.STOPPED
        // Every job is cancelled with this task's id and name, including jobs that have already
        // finished, because the loop does not check job state.
        jobs.forEach { j ->
            j.cancel(taskId, name)
        }
        // Runs on both the STOPPED path and the ERROR path, after the jobs are cancelled.
        sharedJobDataRepository.deleteMeasurements(taskId)
        if (!failed) listener?.onTaskCancelled(name, this)
    }

    /**
     * The javaClass check means a subclass instance is never equal to a plain Task, and results
     * are compared as lists, so the order of results matters.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Task

        if (taskId != other.taskId) return false
        if (name != other.name) return false
        if (dataEndpoint != other.dataEndpoint) return false
        if (executeTriggers != other.executeTriggers) return false
        if (interruptionTriggers != other.interruptionTriggers) return false
        if (schedule != other.schedule) return false
        if (jobs != other.jobs) return false
        if (initialState != other.initialState) return false
        if (savePartialJobsResults != other.savePartialJobsResults) return false
        if (isScheduledInPipeline != other.isScheduledInPipeline) return false
        if (isNetworkIntensive != other.isNetworkIntensive) return false
        if (results != other.results) return false
        if (state != other.state) return false

        return true
    }

    /**
     * Folds the same fields as equals using the usual multiply-by-31 scheme, with a null
     * dataEndpoint counting as 0, so a field added to one method has to be added to the other.
     */
    override fun hashCode(): Int {
        var result = taskId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (dataEndpoint?.hashCode() ?: 0)
        result = 31 * result + executeTriggers.hashCode()
        result = 31 * result + interruptionTriggers.hashCode()
        result = 31 * result + schedule.hashCode()
        result = 31 * result + jobs.hashCode()
        result = 31 * result + initialState.hashCode()
        result = 31 * result + savePartialJobsResults.hashCode()
        result = 31 * result + isScheduledInPipeline.hashCode()
        result = 31 * result + isNetworkIntensive.hashCode()
        result = 31 * result + results.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }

    /**
     * Job start and stop events change no task state.
     */
    override fun onStart(event: String) {
        tag()
    }

    override fun onStop(event: String) {
        tag()
    }

    override fun onResult(type: String, result: JobResult?) {
        tag()
        result?.apply {
            results.add(this)
        }

        // The SEND_RESULTS result that was just added is cleared too: with results [A, B], a
        // SEND_RESULTS result S makes the list [A, B, S] and then [].
        if (type == JobType.SEND_RESULTS.name) {
            results.clear()
        }

        // An empty job list counts as all finished. A stopped run's results are not saved.
        val allFinished = jobs.all { it.state == JobState.FINISHED }
        if (allFinished && state != TaskState.UNSCHEDULED && state != TaskState.STOPPED) {
            // If all jobs are finished but the result is null, saving, completion and the listener
            // call are skipped and state stays as it was, but the measurements below are still
            // deleted.
            if (result != null) {
                val message = "${tag()} Add results to repository: $results"
                saveResults()
                // The state is set before the callback so that the listener sees the task as
                // COMPLETED.
                state = TaskState.COMPLETED
                listener?.onTaskCompleted(name, this, result)
            }
            sharedJobDataRepository.deleteMeasurements(taskId)
        }
    }

    /**
     * Without consent nothing is stored. With consent each result is inserted in list order, and
     * the list is not cleared afterwards.
     */
    fun saveResults() {
        val hasConsent = privacyRepository.hasConsent()
        if (!hasConsent) {
            tag()
            return
        }
        results.forEach {
            // Results of the sending job itself are not stored
            if (it.type != JobType.SEND_RESULTS.name) {
                jobResultRepository.insert(it)
            }
        }
    }

    override fun onError(jobName: String, message: String) {
        // ERROR is set first so that the stop call below takes its failed path: the jobs are
        // cancelled and the measurements deleted, but the state is not overwritten with STOPPED
        // and onTaskCancelled is not sent.
        state = TaskState.ERROR
        failedJob = jobName
        listener?.onTaskError(name, jobName, this, message)
        // The listener hears about the error before any partial results are saved.
        if (savePartialJobsResults) saveResults()
        stop()
    }

    /**
     * Unlike equals, this includes the repositories and rescheduleOnFailFromThisTaskOnwards, but
     * it leaves out results, state, failedJob and listener.
     */
    override fun toString(): String {
        return "Task(" +
                "id=$taskId, " +
                "name=$name, " +
                "dataEndpoint=$dataEndpoint, " +
                "executeTriggers=$executeTriggers, " +
                "interruptionTriggers=$interruptionTriggers, " +
                "schedule=$schedule, " +
                "jobs=$jobs, " +
                "jobResultRepository=$jobResultRepository, " +
                "sharedJobDataRepository=$sharedJobDataRepository, " +
                "privacyRepository=$privacyRepository, " +
                "initialState=$initialState, " +
                "savePartialJobsResults=$savePartialJobsResults, " +
                "isScheduledInPipeline=$isScheduledInPipeline, " +
                "isNetworkIntensive=$isNetworkIntensive, " +
                "rescheduleOnFailFromThisTaskOnwards=$rescheduleOnFailFromThisTaskOnwards)"
    }

    companion object {
        /**
         * The copy that Java callers use: a set bit i of mask keeps the task's own value of
         * constructor parameter i, as Kotlin's copy with default arguments does.
         */
        @JvmStatic
        fun copy(
            task: Task, taskId: Long, name: String?, dataEndpoint: String?, executeTriggers: List<BaseTrigger>?,
            interruptionTriggers: List<BaseTrigger>?, schedule: Schedule?, jobs: List<BaseJob>?,
            jobResultRepository: TaskDataSource?, sharedJobDataRepository: ResultStore?,
            privacyRepository: ConsentStore?, initialState: TaskState?, savePartialJobsResults: Boolean,
            isScheduledInPipeline: Boolean, isNetworkIntensive: Boolean,
            rescheduleOnFailFromThisTaskOnwards: String?, mask: Int
        ): Task {
            // For example, mask 5 (bits 0 and 2) keeps taskId and dataEndpoint and takes every
            // other value from the arguments. A null argument for a non-nullable parameter whose
            // bit is clear fails at its !! assertion. Because copy goes through the constructor,
            // the new task starts with an empty results list, state equal to initialState and no
            // listener.
            fun keep(bit: Int) = mask and (1 shl bit) != 0
            return task.copy(
                taskId = if (keep(0)) task.taskId else taskId,
                name = if (keep(1)) task.name else name!!,
                dataEndpoint = if (keep(2)) task.dataEndpoint else dataEndpoint,
                executeTriggers = if (keep(3)) task.executeTriggers else executeTriggers!!,
                interruptionTriggers = if (keep(4)) task.interruptionTriggers else interruptionTriggers!!,
                schedule = if (keep(5)) task.schedule else schedule!!,
                jobs = if (keep(6)) task.jobs else jobs!!,
                jobResultRepository = if (keep(7)) task.jobResultRepository else jobResultRepository!!,
                sharedJobDataRepository = if (keep(8)) task.sharedJobDataRepository else sharedJobDataRepository!!,
                privacyRepository = if (keep(9)) task.privacyRepository else privacyRepository!!,
                initialState = if (keep(10)) task.initialState else initialState!!,
                savePartialJobsResults = if (keep(11)) task.savePartialJobsResults else savePartialJobsResults,
                isScheduledInPipeline = if (keep(12)) task.isScheduledInPipeline else isScheduledInPipeline,
                isNetworkIntensive = if (keep(13)) task.isNetworkIntensive else isNetworkIntensive,
                rescheduleOnFailFromThisTaskOnwards =
                    if (keep(14)) task.rescheduleOnFailFromThisTaskOnwards else rescheduleOnFailFromThisTaskOnwards!!
            )
        }
    }
}
