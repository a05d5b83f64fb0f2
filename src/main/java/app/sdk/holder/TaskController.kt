/*
 * Gives the SDK's commands two ways into the scheduler: run what is due, or rebuild the tasks from
 * the stored config through the given parser.
 */
package app.sdk.holder

import app.tasks.Task
import app.tasks.TaskScheduler
import app.monitor.storage.ConfigStore
import app.sdk.core.domain.model.TaskDefinition
import app.sdk.parser.ConfigParser

/** What the SDK's commands ask of the task engine. */
class TaskController(
    private val scheduler: TaskScheduler,
    private val configStore: ConfigStore,
    private val mapper: ConfigParser<TaskDefinition, Task>
) {
    /** Runs every stored task that is due (the planner decides). */
    fun runTasks() = scheduler.startAll()

    /** Brings the stored tasks in line with the stored back config; its new tasks start. */
    fun refreshTasks() {
        // Parses each job config into a Task and hands the whole list to syncTasks; with no stored
        // config, bundle or job list, nothing is synced.
        configStore.defaultConfig?.bundle?.jobConfigs?.let { scheduler.syncTasks(it.map(mapper::parse)) }
    }
}
