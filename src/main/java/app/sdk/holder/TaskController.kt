package app.sdk.holder

import app.config3.TaskScheduler

/** What the SDK's commands ask of the task engine. */
class TaskController(private val scheduler: TaskScheduler) {
    /** Runs every stored task that is due (the planner decides). */
    fun runTasks() = scheduler.startAll()
}
