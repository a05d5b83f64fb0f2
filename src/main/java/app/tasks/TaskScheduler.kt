/*
 * Coordinates the lifecycle of tasks. runTask decides, under a shared lock, whether a task may be
 * scheduled and hands it to the executor through startTask or launchTask. The RemoteTaskCallback
 * methods route start, result, cancel, error and completion reports to the result reporter and to
 * finishTask. finishTask decides from the repeat settings whether a task runs again: it either
 * builds the next schedule and re-enters runTask, or removes tasks named "custom…" and disables
 * their triggers. onEvent stops tasks whose interruption triggers fired and then retries every
 * non-manual task, while syncTasks merges network tasks into the stored ones.
 */
package app.tasks

import android.content.Context
import android.os.RemoteException
import app.monitor.storage.ConsentStore
import app.monitor.storage.PendingTaskIds
import app.monitor.storage.TaskConstants
import app.monitor.storage.TaskRepository
import app.monitor.storage.TaskStore
import app.sdk.callback.CallbackHolder
import app.sdk.callback.TriggerManager
import app.sdk.callback.TriggerRegistry
import app.sdk.holder.SdkLogger
import app.trigger.TriggerCallbackHolder
import com.raltatia.sdk.common.crash.LogLevel
import com.raltatia.sdk.domain.CollectionSdk
import com.raltatia.sdk.domain.schedule.ScheduleMechanisms
import com.raltatia.sdk.domain.task.TaskState
import monitor.AtomicFlag
import sdk.secret.AppStateChecker
import app.sdk.job.JobResult
import sdk.secret.job.ResultReporter

/**
 * Constructing the scheduler has side effects: init makes it the CallbackHolder's listener and
 * initialises the TriggerManager.
 */
class TaskScheduler(
    private val context: Context,
    private val collectionGate: AppStateChecker,
    private val executor: TaskExecutor,
    private val taskStore: TaskRepository,
    private val registry: TaskStore,
    private val pending: PendingTaskIds,
    private val planner: ExecutionPlanner,
    private val triggers: TriggerRegistry,
    private val triggerManager: TriggerManager,
    callbackHolder: CallbackHolder,
    private val resultReporter: ResultReporter,
    private val taskFactory: TriggerEvaluator,
    private val constants: TaskConstants,
    private val consentStore: ConsentStore,
    private val mechanisms: ScheduleMechanisms,
    private val networkInUse: AtomicFlag,
    private val logger: SdkLogger,

) :  RemoteTaskCallback,
    CallbackHolder.SdkResultListener {

    /**
     * Maps a task name to the DelayListener given to runTask. A later registration for the same
     * name replaces the earlier one, and finishTask fires and removes it. It is guarded by its own
     * monitor rather than lock.
     */
    private val callbacks = HashMap<String, DelayListener>()
    /**
     * Held by runTask, finishTask, startAll, startAllTasks, syncTasks and onEvent. JVM monitors
     * are reentrant, so nested calls such as finishTask into runTask or onEvent into startAll do
     * not block themselves.
     */
    private val lock = Any()

    init {
        callbackHolder.listener = this
        triggerManager.initialise()
    }

    /**
     * Sorts ascending by scheduleExecutionTime, so startAllTasks handles the earliest-due task
     * first.
     */
    class ScheduleTimeComparator : Comparator<Task> {
        override fun compare(o1: Task, o2: Task): Int {
            return compareValues(o1.schedule.scheduleExecutionTime, o2.schedule.scheduleExecutionTime)
        }
    }

    /**
     * Manual callers may always reschedule. Otherwise the positions of failedJob and
     * rescheduleOnFailFromThisTaskOnwards in the job id list decide. Example: with jobs [a, b, c]
     * and marker b, a failure at c (index 2 ≥ 1) allows rescheduling, while a failure at a (index
     * 0 < 1) forbids it.
     */
    private fun isReschedulable(isManual: Boolean, task: Task): Boolean {
        var reschedulable = false
        if (isManual) {
            reschedulable = true
        } else {
            val errorKey = task.failedJob
            val taskBeforeFailedTask = task.rescheduleOnFailFromThisTaskOnwards
            // An unset marker or no recorded failure imposes no constraint.
            if (taskBeforeFailedTask.isNullOrEmpty() || errorKey == null) {
                reschedulable = true
            } else {
                val taskList = task.jobs.map { job -> job.jobId() }
                val failedTaskIndex = taskList.indexOf(errorKey)
                val taskBeforeFailedTaskIndex = taskList.indexOf(taskBeforeFailedTask)

                // A job id that is missing from the job list still allows rescheduling
                if (failedTaskIndex == -1 || taskBeforeFailedTaskIndex == -1) {
                    reschedulable = true
                } else {
                    if (failedTaskIndex >= taskBeforeFailedTaskIndex) {
                        reschedulable = true
                    }
                }
            }
        }
        return reschedulable
    }

    /**
     * Passes false to finishTask, so no waiting tasks are started and the failed-job rule of
     * isReschedulable applies. The reporter call is skipped when its holder is empty.
     */
    override fun onTaskCancelled(taskId: String, task: Task) {
        finishTask(task, false)
        if (task.schedule.manualExecution) {
            resultReporter.holder.get()?.onDataUpdate(taskId, "manual-stop", "Task Interrupted")
        }
    }

    /**
     * Passes skipMaintenanceCheck true, which makes runTask prepare non-manual tasks even when
     * taskStore.reset returns a task, and is forwarded to planner.getExecutionState.
     */
    fun startAllTasks() {
        synchronized(lock) {
            taskStore.getAll()
                .sortedWith(ScheduleTimeComparator())
                .let { s -> s.size; s }
                .forEach {
                    runTask(it, null, true)
                }
        }
    }

    /**
     * Returns a copy whose startingExecutionTime is now and leaves the argument untouched. Only
     * non-manual copies are passed to taskStore.getStartTime.
     */
    private fun refreshSchedule(task: Task): Task {
        var updatedSchedule = task.schedule.copy(
            startingExecutionTime = System.currentTimeMillis()
        )

        val result = task.copy(schedule = updatedSchedule)
        if (!updatedSchedule.manualExecution) {
            taskStore.getStartTime(result)
        }
        return result
    }

    /**
     * A matched network task keeps its new definition but takes the stored timing fields,
     * execution count and consentRequired, and is stored without being run. Unmatched non-manual
     * tasks get their mechanism's initial schedule and go through runTask, while unmatched manual
     * tasks are only labelled. Stored tasks missing from the list are left alone.
     */
    fun syncTasks(networkTasks: List<Task>) {
        synchronized(lock) {
            val persistedTasks = taskStore.getAll()
            networkTasks.forEach { networkTask ->
                val persistedTask =
                    persistedTasks.firstOrNull { task -> task.name == networkTask.name }
                if (persistedTask != null) {
                    val updatedPersistedTask = networkTask.copy(
                        schedule = networkTask.schedule.copy(
                            timeAddedInMillis = persistedTask.schedule.timeAddedInMillis,
                            startingExecutionTime = persistedTask.schedule.startingExecutionTime,
                            lastSuccessfulExecutionTime = persistedTask.schedule.lastSuccessfulExecutionTime,
                            scheduleExecutionTime = persistedTask.schedule.scheduleExecutionTime,
                            currentExecutionCount = persistedTask.schedule.currentExecutionCount,
                            consentRequired = persistedTask.schedule.consentRequired
                        )
                    )
                    taskStore.getStartTime(updatedPersistedTask)
                } else {
                    if (networkTask.schedule.manualExecution) {
                        networkTask.diagnosticLabel()
                    } else {
                        val taskWithInitSchedule = networkTask.copy(schedule = mechanisms
                            .getMechanism(networkTask.schedule)
                            .getInitialSchedule(networkTask.schedule))
                        runTask(taskWithInitSchedule, null, false)
                    }
                }
            }
        }
    }

    /**
     * Called from finishTask after a completed run. Every stored network-intensive task with
     * another name goes through runTask, which still applies all its own checks.
     */
    private fun startWaitingTasks(taskToBeStarted: Task) {
        val waitingTasks = taskStore.getAll().filter {
            it.name != taskToBeStarted.name && it.isNetworkIntensive
        }
        waitingTasks.forEach {
            runTask(it, null, false)
        }
    }

    /**
     * Running tasks are marked UNSCHEDULED, stopped, reset and passed to getFailureCount. Then
     * every stored task is stopped and reset, and the registry, pending ids and trigger state are
     * cleared.
     */
    fun resetAll() {
        taskStore.getRunning().forEach {
            it.state = TaskState.UNSCHEDULED
            executor.stop(it)
            val task = executor.resetToReady(it)
            taskStore.getFailureCount(task)
        }

        val tasks = taskStore.getAll()
        tasks.forEach {
            executor.stop(it)
            executor.resetToReady(it)
        }

        registry.clear()
        pending.clear()
        triggerManager.reset()
    }

    @Throws(RemoteException::class)
    override fun onTaskStarted(taskId: String, task: Task) {
        // A manual task calls the reporter's onCancel with its id. Other tasks are passed to
        // taskStore.getStartTime.
        if (task.schedule.manualExecution) {
            resultReporter.holder.get()?.onCancel(taskId)
        } else {
            taskStore.getStartTime(task)
        }
    }

    override fun onJobResult(
        taskId: String,
        taskName: String,
        result: JobResult,
        flag:Boolean
    ) {
        // Results are forwarded only when flag is true; nothing is stored here.
        if (flag) {
            resultReporter.holder.get()?.onResult(taskId, taskName, result)
        }
    }
    override fun onTaskCompleted(
        taskId: String,
        task: Task,
        result: JobResult
    ) {
        if (task.schedule.manualExecution) {
            resultReporter.holder.get()?.onComplete(taskId, result)
        }
        // This is the only caller passing true, which starts waiting tasks and makes
        // isReschedulable allow the next schedule.
        finishTask(task, true)
    }

    override fun onEvent(holder: TriggerCallbackHolder) {
        // Both steps run under lock, so no runTask interleaves between stopping triggered tasks
        // and retrying all tasks.
        synchronized(lock) {
            checkTriggers()
            startAll()
        }
    }

    /**
     * The checks run in a fixed order. A non-manual task returns early if the collector app is
     * missing, which also stops data collection. Any task returns early if its id is already in
     * the registry. A non-manual task returns early if it is short-delayed. Only then is the
     * listener registered and the task prepared and dispatched.
     */
    fun runTask(
        task: Task,
        listener: DelayListener? = null,
        skipMaintenanceCheck: Boolean = false
    ) {
        synchronized(lock) {

            val isDcInstalled = collectionGate.isCollectorAppInstalled

            if (!task.schedule.manualExecution) {
                if (!isDcInstalled) {
                    CollectionSdk.stopDataCollection(context)
                    return
                }
            }

            var taskToBeScheduled = task

            // finishTask saves each finished task's id in the registry, so that id is refused
            // until resetAll clears it. This is why scheduleNext gives the next run a fresh
            // taskId.
            if (registry.containsId(taskToBeScheduled.taskId)) {
                return
            }

            // A manual task runs when asked, however short its delays.
            if (!task.schedule.manualExecution && planner.isShortDelayed(task)) {
                return
            }

            registerCallback(taskToBeScheduled, listener)
            // The reset result only controls preparation: a null result, or skipMaintenanceCheck,
            // makes a non-manual task be inserted with its triggers enabled.
            val resetTask = taskStore.reset(taskToBeScheduled)
            if ((resetTask == null) || skipMaintenanceCheck) {
                if (!taskToBeScheduled.schedule.manualExecution) {
                    prepareTask(taskToBeScheduled)
                }
            }

            val executionState = planner.getExecutionState(task, skipMaintenanceCheck)

            // Branches on the position of the state in ExecutionState
            when (executionState.ordinal) {
                0 -> startTask(taskToBeScheduled, false)
                1 -> startTask(taskToBeScheduled, true)
                2, 4 -> launchTask(taskToBeScheduled)
                3 -> {
                    // The state is set on a copy, not on the passed task.
                    var tempTask = taskToBeScheduled.copy()
                    tempTask.state = TaskState.WAITING_FOR_TRIGGERS
                    taskStore.getStartTime(tempTask)
                }
                5, 6 -> {}
                else -> {}
            }
        }
    }

    private fun checkTriggers() {
        val runningTasks = taskStore.getRunning()
        runningTasks.forEach {
            // A single fired interruption trigger is enough to stop the task.
            val stopTask = it.interruptionTriggers.any { trigger ->
                trigger.isTriggered
            }
            if (stopTask) {
                // Temporarily assign the scheduler as listener while the task is stopped
                it.listener = this
                it.stop()
                executor.stop(it)
                it.listener = null
            }
        }
    }

    /**
     * Frees the finished task, decides whether it repeats, schedules or removes it, and then fires
     * its DelayListener.
     */
    private fun finishTask(
        task: Task,
        shouldStartWaitingTask: Boolean
    ) {
        synchronized(lock) {
            // The original task, still carrying failedJob, goes to the registry and to
            // isReschedulable, while the repeat decision uses the reset copy.
            registry.save(task)

            val resetTask = executor.resetToReady(task)

            taskStore.getFailureCount(task)
            // Releases the flag that startTask and launchTask set for network-intensive tasks.
            if (task.isNetworkIntensive) {
                networkInUse.clear()
            }

            var shouldReschedule = false
            val runCount = taskStore.getRunCount(resetTask)
            // A run count of -1 skips the repeat decision. Tasks that are manual or UNSCHEDULED,
            // as resetAll marks them, are never rescheduled here.
            if (runCount != -1) {
                if ((resetTask.state != TaskState.UNSCHEDULED) &&
                    (!resetTask.schedule.manualExecution)
                ) {
                    // A repeatCount of -1 repeats without limit. A count of 0 never repeats unless
                    // rescheduleForTriggers is set. Otherwise the task repeats while repeatCount
                    // exceeds the runs done, this one included (the stored count is this run's
                    // index, as hasRunMaximumTimes reads it): with repeatCount 3, the second run
                    // reschedules and the third stops.
                    shouldReschedule = if (resetTask.schedule.repeatCount == -1) {
                        true
                    } else {
                        if (!resetTask.schedule.rescheduleForTriggers) {
                            if (resetTask.schedule.repeatCount == 0) {
                                false
                            } else {
                                val currentRunCount = taskStore.getRunCount(resetTask)
                                resetTask.schedule.repeatCount > currentRunCount + 1
                            }
                        } else {
                            true
                        }
                    }
                }
            }

            var nextTask = resetTask
            if (shouldReschedule) {
                // shouldStartWaitingTask serves as isManual, so a completed run always gets a next
                // schedule, while cancelled or failed runs face the failed-job rule. When that
                // rule forbids it, the reset task is still refreshed and stored but not run.
                val rescheduleOnFailed = isReschedulable(shouldStartWaitingTask, task)
                nextTask = if (rescheduleOnFailed) {
                    scheduleNext(resetTask, runCount)
                } else resetTask

                resetTask.listener = null
                val updatedResetTask = taskFactory.refreshTask(nextTask)
                taskStore.getStartTime(updatedResetTask)

                // This path returns early, skipping startWaitingTasks and the DelayListener for
                // this name.
                if (updatedResetTask.schedule.rescheduleForTriggers) {
                    var tempTask = updatedResetTask.copy()
                    tempTask.state = TaskState.WAITING_FOR_TRIGGERS
                    taskStore.getStartTime(tempTask)
                    return
                } else {
                    if (rescheduleOnFailed) {
                        runTask(updatedResetTask, null, false)
                    }
                }

            } else {
                // Non-repeating tasks named "custom…" are stopped, removed and have both trigger
                // lists disabled. Other non-repeating tasks stay stored.
                if (resetTask.name.startsWith("custom")) {
                    executor.stop(resetTask)
                    taskStore.remove(resetTask)

                    triggerManager.disableTriggers(resetTask.executeTriggers, false)
                    triggerManager.disableTriggers(resetTask.interruptionTriggers, false)
                }
            }

            if (shouldStartWaitingTask) {
                // nextTask is used here only for its name, which scheduleNext never changes.
                startWaitingTasks(nextTask)
            }

            synchronized(callbacks) {
                callbacks[resetTask.name]?.onDelayElapsed(resetTask.taskId)
                callbacks.remove(resetTask.name)
            }
        }
    }

    /**
     * Inserts the task, and enables both trigger lists unless consent is required and not given.
     * In that case the task is stored but its triggers are left untouched.
     */
    private fun prepareTask(task: Task) {
        taskStore.insert(task)
        val enableTriggers = !task.schedule.consentRequired || consentStore.hasConsent()
        if (enableTriggers) {
            triggerManager.enableTriggers(task.executeTriggers, true)
            triggerManager.enableTriggers(task.interruptionTriggers, true)
        }
    }

    private fun registerCallback(task: Task, listener: DelayListener?) {
        // A null listener leaves any existing registration for the name in place.
        listener?.let {
            synchronized(callbacks) {
                callbacks[task.name] = listener
            }
        }
    }

    fun startAll() {
        synchronized(lock) {
            // Clears a network flag left set while no task is running.
            if (taskStore.getRunning().isEmpty()) {
                networkInUse.clear()
            }
            val tasks = taskStore.getAll()

            // Duplicates are logged and re-inserted, but the loop below still iterates over the
            // list fetched before that.
            removeDuplicateTasks(tasks)
            tasks.forEach {
                if (!it.schedule.manualExecution) {
                    runTask(it, null, false)
                }
            }
        }
    }

    /**
     * Finishes without starting waiting tasks, then reports the error text under the task name.
     */
    override fun onTaskError(taskId: String, taskName: String, task: Task, result: String) {
        finishTask(task, false)
        resultReporter.holder.get()?.onDataUpdate(taskId, taskName, result)
    }

    /**
     * Example: a stored count of 2 asks the mechanism for the schedule of run 3, measured from
     * now. The new taskId comes from the clock, so runTask's registry check admits the next run.
     */
    private fun scheduleNext(task: Task, currentRunCount: Int): Task {
        val nextRunCount = currentRunCount + 1

        val mechanism = mechanisms.getMechanism(task.schedule)

        val nextSchedule = mechanism.getNextSchedule(task.schedule, nextRunCount, System.currentTimeMillis())

        val nextTask = task.copy(
            taskId = System.currentTimeMillis(),
            schedule = nextSchedule
        )

        taskStore.getStartTime(nextTask)
        return nextTask
    }

    /**
     * Schedules a refreshed copy with this scheduler as its listener, passing the original task to
     * getTaskId. It sets the network flag for network-intensive tasks, and rescheduleForFailures
     * is true only for state 1.
     */
    private fun startTask(task: Task, rescheduleForFailures: Boolean) {
        val newTask = refreshSchedule(task)
        newTask.listener = this
        taskStore.getTaskId(task)
        if (newTask.isNetworkIntensive) {
            executor.networkInUse.flag.set(true)
        }
        executor.repository.save(newTask)
        executor.runListener.onSchedule(
            newTask,
            newTask.schedule.currentExecutionCount,
            rescheduleForFailures
        )
    }

    /**
     * The copy is saved first. A long-running task on a short schedule also goes to
     * jobSchedulerListener when no running task of that kind is counted. Then the task runs at
     * once through runListener with true, or is handed to alarmListener with false.
     */
    private fun launchTask(task: Task) {
        val newTask = refreshSchedule(task)
        newTask.listener = this
        executor.repository.save(newTask)
        if (newTask.schedule.isLongRunningOnShortSchedule) {
            val longRunningCount = executor.repository.getRunning()
                .count { it.schedule.isLongRunningOnShortSchedule }
            if (longRunningCount == 0) {
                executor.jobSchedulerListener?.onSchedule(newTask, newTask.schedule.currentExecutionCount, false)
            }
        }
        if (executor.planner.isImmediatelyRunnable(newTask)) {
            if (newTask.isNetworkIntensive) {
                executor.networkInUse.flag.set(true)
            }
            executor.repository.update(newTask)
            executor.runListener.onSchedule(newTask, newTask.schedule.currentExecutionCount, true)
        } else {
            executor.alarmListener.onSchedule(newTask, newTask.schedule.currentExecutionCount, false)
        }
    }

    /**
     * Each copy of a repeated name triggers a log line and a remove-and-insert of that copy, so
     * three copies produce three reports.
     */
    private fun removeDuplicateTasks(tasks: List<Task>) {
        tasks.forEach { task ->
            tasks.filter { other -> other.name == task.name }.also {
                if (it.size > 1) {
                    val failText = "Task ${task.name} has ${it.size} items, instead of 1"
                    logger.report(LogLevel.IMPORTANT, failText)

                    taskStore.remove(task)
                    taskStore.insert(task)
                }
            }
        }
    }
}
