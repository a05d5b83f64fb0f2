/*
 * Pairs Wi-Fi switched on and off with their TriggerType constants.
 */
package com.raltatia.sdk.data.trigger

/** Each constant carries the TriggerType it stands for. */
enum class WifiOnOffTriggerType(val triggerType: TriggerType) {
    ON(TriggerType.WIFI_ON),
    OFF(TriggerType.WIFI_OFF)
}
