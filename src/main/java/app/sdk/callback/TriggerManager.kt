package app.sdk.callback

import app.monitor.storage.TaskRepository
import app.sdk.core.domain.callback.TriggerStorage

/**
 * Keeps the triggers of the stored tasks: stores them and points their monitors at the task
 * scheduler's listener, and lets them go once no stored task uses them.
 */
class TriggerManager(
    val triggerRepository: TriggerStorage,
    private val tasks: TaskRepository,
    private val callbackHolder: CallbackHolder
) {
    fun initialise() {
        triggerRepository.loadTriggers().forEach(::register)
    }

    fun enableTriggers(triggers: List<BaseTrigger>, store: Boolean) {
        triggers.forEach {
            if (store) triggerRepository.saveTrigger(it)
            register(it)
        }
    }

    /** With force, a trigger goes even while a stored task still uses it. */
    fun disableTriggers(triggers: List<BaseTrigger>, force: Boolean) {
        triggers.forEach {
            if (force || tasks.countMatching(it) == 0) triggerRepository.removeTrigger(it)
        }
    }

    fun reset() {
        disableTriggers(triggerRepository.loadTriggers(), true)
    }

    private fun register(trigger: BaseTrigger) {
        trigger.monitor.callback = callbackHolder.listener
    }
}
