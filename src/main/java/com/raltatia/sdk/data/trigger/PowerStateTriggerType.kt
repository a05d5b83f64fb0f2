/*
 * Pairs the power-connected and power-disconnected states with their shared TriggerType constants.
 */
package com.raltatia.sdk.data.trigger

/** Each constant carries the TriggerType it stands for. */
enum class PowerStateTriggerType(val triggerType: TriggerType) {
    CONNECTED(TriggerType.POWER_CONNECTED),
    DISCONNECTED(TriggerType.POWER_DISCONNECTED)
}
