/*
 * Pairs the low and okay battery states with their shared TriggerType constants.
 */
package com.raltatia.sdk.data.trigger

/** Each constant carries the TriggerType it stands for. */
enum class BatteryStateTriggerType(val triggerType: TriggerType) {
    LOW(TriggerType.BATTERY_LOW),
    OK(TriggerType.BATTERY_OK)
}
