/*
 * Triggers are equal when their types match, so sets and lookups treat two instances of one type
 * as one trigger, whatever their monitors. key, the hash and the text form all come from the type
 * name.
 */
package app.sdk.callback

import app.trigger.TriggerCallbackHolder
import com.raltatia.sdk.data.trigger.TriggerType

/**
 * A condition a task waits for (execution trigger) or stops on (interruption trigger), read from
 * the monitor it is built on. A trigger is met while isTriggered; by default that is while it is
 * active.
 */
abstract class BaseTrigger(val monitor: TriggerCallbackHolder) {
    abstract val triggerType: TriggerType

    /**
     * Subclasses override isActive, and may override isTriggered separately when being met differs
     * from being active.
     */
    open val isActive: Boolean
        get() = false

    open val isTriggered: Boolean
        get() = isActive

    /** One stored row per trigger type. */
    val key: String
        get() = triggerType.name

    override fun equals(other: Any?): Boolean = other is BaseTrigger && other.triggerType == triggerType

    override fun hashCode(): Int = triggerType.hashCode()

    override fun toString(): String = triggerType.name
}
