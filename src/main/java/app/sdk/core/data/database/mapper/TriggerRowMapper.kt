/*
 * Rows hold the trigger's key and its type name, which are the same string. A row whose type
 * matches no TriggerType name maps to null instead of throwing.
 */
package app.sdk.core.data.database.mapper

import app.sdk.callback.BaseTrigger
import app.sdk.core.domain.db.entity.TriggerRow
import app.trigger.TriggerFactory
import com.raltatia.sdk.data.trigger.TriggerType

/** A trigger as stored (its type) and back, rebuilt by the trigger factory. */
class TriggerRowMapper(private val factory: TriggerFactory) {
    fun toTrigger(row: TriggerRow): BaseTrigger? =
        TriggerType.values().firstOrNull { it.name == row.type }?.let(factory::createTrigger)

    fun toRow(trigger: BaseTrigger): TriggerRow = TriggerRow(trigger.key, trigger.triggerType.name)
}
