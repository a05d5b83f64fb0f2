/*
 * Copies a location reading and the location setting into nullable fields. Without a location, the
 * four location fields are null and fieldsToJson leaves them out.
 */
package app.jobs.result

import app.core.sdk.domain.model.LocationState
import app.sdk.model.LocationInfo
import common.Clock

/** The last location the device knows, its age in milliseconds and whether location is switched on. */
class LocationSnapshot(clock: Clock, location: LocationInfo?, settings: LocationState?) : JsonPart {
    val latitude: Double? = location?.latitude
    val longitude: Double? = location?.longitude
    val time: Long? = location?.time
    /**
     * The age is now minus the fix time. For example, now at 10000 and a fix at 7000 give an age
     * of 3000 ms.
     */
    val age: Long? = location?.let { clock.now() - it.time }
    val isLocationEnabled: Boolean? = settings?.enabled
}
