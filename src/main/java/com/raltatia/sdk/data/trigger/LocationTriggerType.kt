/*
 * Wraps the two location-freshness TriggerTypes; their order decides which one LocationTrigger
 * treats as valid.
 */
package com.raltatia.sdk.data.trigger

/** LocationTrigger switches on the ordinal: the first is met while the location is valid, the second while it is not. */
enum class LocationTriggerType(val triggerType: TriggerType) {
    LOCATION_HAS_IMPROVED(TriggerType.LOCATION_HAS_IMPROVED),
    LOCATION_EXPIRED(TriggerType.LOCATION_EXPIRED)
}
