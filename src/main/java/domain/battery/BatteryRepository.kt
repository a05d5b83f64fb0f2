/*
 * registerReceiver with a null receiver returns the sticky intent without registering anything.
 * Each getter asks for that intent afresh, so every call reads the latest broadcast.
 */
package domain.battery

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/** The battery as the system's sticky ACTION_BATTERY_CHANGED broadcast last told it; null before any. */
class BatteryRepository(private val context: Context) {
    private fun batteryStatus(): Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

    /**
     * A missing extra comes back as the default -1, and any negative value becomes null.
     */
    private fun extra(name: String): Int? = batteryStatus()?.getIntExtra(name, -1)?.takeIf { it >= 0 }

    /** The charge in percent of the scale. */
    fun level(): Int? {
        val level = extra(BatteryManager.EXTRA_LEVEL) ?: return null
        val scale = extra(BatteryManager.EXTRA_SCALE)?.takeIf { it > 0 } ?: return null
        // Integer division after scaling: level 3 on scale 7 gives 300 / 7 = 42. A zero scale is
        // already null above.
        return level * 100 / scale
    }

    fun status(): Int? = extra(BatteryManager.EXTRA_STATUS)

    fun health(): Int? = extra(BatteryManager.EXTRA_HEALTH)

    /** In tenths of a degree Celsius. */
    fun temperature(): Int? = batteryStatus()?.takeIf { it.hasExtra(BatteryManager.EXTRA_TEMPERATURE) }
        ?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
}
