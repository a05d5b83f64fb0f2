/*
 * Triggers come in from stored rows through initialise, or from callers through enableTriggers.
 * Each one goes through register: its monitor gets the shared listener, its receiver type is
 * recorded if it has one, and a receiver is built and registered once per type. disableTriggers
 * first removes triggers from storage. It then compares the receiver types of the given triggers
 * with those of the triggers still stored, and tears down those no longer needed. reset is a
 * forced disable of every stored trigger.
 */
package app.sdk.callback

import android.content.BroadcastReceiver
import android.content.Context
import app.monitor.storage.ReceiverDataSource
import app.monitor.storage.ReceiverRegistry
import app.monitor.storage.TaskRepository
import app.pipeline.bundle.TriggerReceiverMapper
import app.sdk.core.domain.callback.TriggerStorage
import app.sdk.lifecycle.receiver.ReceiverRegistrar
import com.raltatia.sdk.data.receiver.ReceiverType
import receiver.wifi.ReceiverFilterProvider
import receiver.wifi.WifiStateReceiver

/**
 * Keeps the triggers of the stored tasks: stores them, points their monitors at the task
 * scheduler's listener and records (and, for Wi-Fi, registers) the broadcast receivers they need;
 * lets them go once no stored task uses them.
 */
class TriggerManager(
    val triggerRepository: TriggerStorage,
    private val tasks: TaskRepository,
    private val callbackHolder: CallbackHolder,
    private val context: Context,
    private val receivers: ReceiverDataSource,
    private val registry: ReceiverRegistry
) {
    private val receiverMapper = TriggerReceiverMapper()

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
            // Without force, a trigger stays while any stored task matches it.
            if (force || tasks.countMatching(it) == 0) triggerRepository.removeTrigger(it)
        }
        // Loaded after the removals, so only triggers that survived keep their receiver types
        // alive.
        val stillNeeded = triggerRepository.loadTriggers().mapNotNull { receiverMapper.map(it.triggerType) }
        triggers.mapNotNull { receiverMapper.map(it.triggerType) }.filter { it !in stillNeeded }.forEach { type ->
            receivers.delete(type)
            // The context unregisters only when a receiver object is held; the record and the
            // registry entry are dropped either way.
            registry.getReceiver(type)?.let(context::unregisterReceiver)
            registry.unregister(type)
        }
    }

    fun reset() {
        disableTriggers(triggerRepository.loadTriggers(), true)
    }

    private fun register(trigger: BaseTrigger) {
        trigger.monitor.setCallback(callbackHolder.listener)
        // A trigger type with no receiver type stops here, after getting its callback.
        val type = receiverMapper.map(trigger.triggerType) ?: return
        // The record is inserted once per type, even when no receiver object is ever built for it.
        if (!receivers.exists(type)) receivers.insert(type)
        if (registry.getReceiver(type) == null) {
            val receiver = receiverFor(type) ?: return
            // The cast throws unless the receiver implements ReceiverFilterProvider.
            ReceiverRegistrar(context, receiver, (receiver as ReceiverFilterProvider).intentFilter).run()
            registry.register(type, receiver)
        }
    }

    /** The monitors of the other types listen for their own broadcasts while they have a callback. */
    private fun receiverFor(type: ReceiverType): BroadcastReceiver? =
        if (type == ReceiverType.WIFI_STATE) WifiStateReceiver() else null
}
