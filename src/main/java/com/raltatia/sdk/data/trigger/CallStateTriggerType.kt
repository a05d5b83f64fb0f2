/*
 * Pairs the on-call and off-call states with their shared TriggerType constants.
 */
package com.raltatia.sdk.data.trigger

/** Each constant carries the TriggerType it stands for. */
enum class CallStateTriggerType(val triggerType: TriggerType) {
    ON_CALL(TriggerType.ON_CALL),
    NOT_ON_CALL(TriggerType.NOT_ON_CALL)
}
