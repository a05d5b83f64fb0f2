/*
 * Pairs the Wi-Fi connected and disconnected states with their shared TriggerType constants.
 */
package com.raltatia.sdk.data.trigger

/** Each constant carries the TriggerType it stands for. */
enum class WifiConnectedTriggerType(val triggerType: TriggerType) {
    CONNECTED(TriggerType.WIFI_CONNECTED),
    DISCONNECTED(TriggerType.WIFI_DISCONNECTED)
}
