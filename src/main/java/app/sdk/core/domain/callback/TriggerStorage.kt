/*
 * Contract for a persistent set of triggers: list them all, check whether one is present, add one
 * and remove one.
 */
package app.sdk.core.domain.callback

import app.sdk.callback.BaseTrigger

/** The triggers that stored tasks use. */
interface TriggerStorage {
    fun loadTriggers(): List<BaseTrigger>
    fun removeTrigger(trigger: BaseTrigger)
    fun hasTrigger(trigger: BaseTrigger): Boolean
    fun saveTrigger(trigger: BaseTrigger)
}
