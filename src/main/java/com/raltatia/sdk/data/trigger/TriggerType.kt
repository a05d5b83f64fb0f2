/*
 * Names every condition a task can wait on, across app lifecycle, Wi-Fi, power, battery, screen,
 * calls and location. The per-source enums each hold one of these, and adding a constant at the
 * end keeps every existing ordinal.
 */
package com.raltatia.sdk.data.trigger

/**
 * The triggers a task can wait for or be interrupted by. TriggerFactory and TriggerReceiverMapper
 * switch on the ordinals, so the order is fixed.
 */
enum class TriggerType {
    APP_LIFECYCLE,
    WIFI_ON,
    WIFI_OFF,
    WIFI_CONNECTED,
    WIFI_DISCONNECTED,
    POWER_CONNECTED,
    POWER_DISCONNECTED,
    DEVICE_BOOT,
    DEVICE_SHUTDOWN,
    BATTERY_LOW,
    BATTERY_OK,
    SCREEN_ON,
    SCREEN_OFF,
    ON_CALL,
    NOT_ON_CALL,
    LOCATION_ENABLED_MANDATORY,
    LOCATION_ENABLED_OPTIONAL,
    LOCATION_DISABLED_MANDATORY,
    LOCATION_DISABLED_OPTIONAL,
    LOCATION_EXPIRED,
    APP_FOREGROUND,
    APP_BACKGROUND,
    LOCATION_HAS_IMPROVED
}
