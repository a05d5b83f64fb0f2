/*
 * The kinds of broadcast receiver the SDK may register, each named by its source.
 */
package com.raltatia.sdk.data.receiver

/**
 * The broadcast receivers the SDK registers for its triggers (TriggerReceiverMapper).
 */
enum class ReceiverType {
    WIFI_STATE,
    POWER_STATE,
    DEVICE_SHUTDOWN,
    BATTERY_STATE,
    SCREEN_STATE,
    CALL_STATE
}
