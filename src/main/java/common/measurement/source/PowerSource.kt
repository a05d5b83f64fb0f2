/*
 * Reads the battery saver and Doze states from PowerManager, giving null without a manager or, for
 * Doze, below API 23.
 */
package common.measurement.source

import android.os.Build
import android.os.PowerManager

/** Battery saver and Doze (device idle, from API 23). */
class PowerSource(private val powerManager: PowerManager?) {
    fun isPowerSaveMode(): Boolean? = powerManager?.isPowerSaveMode

    fun isDeviceIdleMode(): Boolean? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) powerManager?.isDeviceIdleMode else null
}
