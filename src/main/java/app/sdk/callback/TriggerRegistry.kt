/*
 * A task with no execution triggers counts as satisfied, because all over an empty list is true.
 */
package app.sdk.callback

import app.tasks.Task

/** Whether a task's execution triggers are all met. */
class TriggerRegistry {
    fun areTriggersSatisfied(task: Task): Boolean = task.executeTriggers.all { it.isTriggered }
}
