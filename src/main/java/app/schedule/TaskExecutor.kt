package app.schedule

import app.tasks.Task
import app.tasks.TaskListener
import app.monitor.storage.TaskConstants
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.domain.task.TaskState
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

class TaskExecutor(
    val executor: ExecutorService,
    val constants: TaskConstants
) : TaskListener {
    /**
     * Keyed by task name. A new submission under the same name replaces the stored future without
     * cancelling the earlier one.
     */
    var futures: HashMap<String, Future<*>> = HashMap()

    /**
     * The task of each submitted run and its future, by name, kept until onStop or stopAll stops
     * its jobs, so a run is still interrupted after onCancel forgot its future.
     */
    private val tasks = HashMap<String, Pair<Task, Future<*>>>()

    override fun onSchedule(task: Task, executionCount: Int, runNow: Boolean) {
        synchronized(futures) {
            val future = executor.submit(PipelineRunnable(task, runNow, constants))
            tasks[task.name] = task to future
            futures.put(task.name, future)
        }
    }

    /**
     * Only forgets the future; a run that was already submitted still proceeds.
     */
    override fun onCancel(task: Task) {
        synchronized (futures) {
            futures.remove(task.name)
        }
    }

    /**
     * Stops a running task, then cancels with interrupt, which also ends a run still sleeping
     * until its scheduled time. The run submitted under the task's name, when it is another copy
     * (a stored task stopped by its interruption trigger), is stopped too, without its listener.
     */
    override fun onStop(task: Task) {
        if (task.state == TaskState.STARTED) {
            task.stop()
        }
        synchronized (futures) {
            tasks.remove(task.name)?.let { (run, future) ->
                if (run !== task) run.apply { listener = null }.stop()
                if (run.state == TaskState.STOPPED) future.cancel(true)
            }
            futures[task.name]?.cancel(true)
            futures.remove(task.name)
        }
    }

    /** The submitted tasks that are running now. */
    fun running(): List<Task> = synchronized(futures) { tasks.values.map { it.first }.filter { it.state == TaskState.STARTED } }

    /**
     * Stops every submitted task that is still running (its jobs are cancelled) and cancels its
     * run. The task's listener is let go first, so a stopped task is not rescheduled.
     */
    fun stopAll() {
        val submitted = synchronized(futures) { tasks.values.map { it.first }.also { tasks.clear() } }
        submitted.forEach {
            it.listener = null
            onStop(it)
        }
    }

    class PipelineRunnable(val task: Task, val immediate: Boolean, val constants: TaskConstants) :
        Runnable {
        override fun run() {
            // Example: a schedule 5000 ms ahead sleeps 5000 ms. A time already past gives a
            // negative wait and runs at once.
            val waitMs = if (immediate) {
                0L
            } else {
                task.schedule.scheduleExecutionTime - System.currentTimeMillis()
            }

            if (waitMs > 0) Thread.sleep(waitMs)

            // A task already STARTED is not run a second time.
            if (task.state == TaskState.STARTED) {
                return
            }

            task.state = TaskState.STARTED

            task.listener?.onTaskStarted(task.name, task)

            // A task with no job to run completes at once.
            if (task.jobs.isEmpty()) {
                task.state = TaskState.COMPLETED
                task.listener?.onTaskCancelled(task.name, task)
            }

            // set the task reference on each job
            for (job in task.jobs) {
                job.task = task
            }

            for (job in task.jobs) {
                // The save for a SEND_RESULTS job happens before the state check, so it runs even
                // after the task enters ERROR or STOPPED.
                if (job.jobTypeName() == JobType.SEND_RESULTS.name) {
                    task.saveResults()
                }

                if (task.state == TaskState.ERROR || task.state == TaskState.STOPPED) {
                    continue
                }
                job.execute(
                    task.taskId,
                    task.name,
                    task.dataEndpoint,
                    task.schedule.manualExecution
                )
            }
        }
    }
}
