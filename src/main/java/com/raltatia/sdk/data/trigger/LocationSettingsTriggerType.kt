/*
 * Wraps the four location-settings TriggerTypes in the same relative order as TriggerType; moving
 * a constant changes what each ordinal means to LocationSettingsTrigger.
 */
package com.raltatia.sdk.data.trigger

/** LocationSettingsTrigger switches on the ordinal: enabled, then disabled, each mandatory before optional. */
enum class LocationSettingsTriggerType(val triggerType: TriggerType) {
    LOCATION_ENABLED_MANDATORY(TriggerType.LOCATION_ENABLED_MANDATORY),
    LOCATION_ENABLED_OPTIONAL(TriggerType.LOCATION_ENABLED_OPTIONAL),
    LOCATION_DISABLED_MANDATORY(TriggerType.LOCATION_DISABLED_MANDATORY),
    LOCATION_DISABLED_OPTIONAL(TriggerType.LOCATION_DISABLED_OPTIONAL)
}
