/*
 * Reports properties of the default display, and each getter looks the display up again so it
 * reflects the current state; with no DisplayManager or no display every value is null.
 */
package common.measurement.source

import android.hardware.display.DisplayManager
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display

/** The default display, with its real (full) size. */
class DisplaySource(private val displayManager: DisplayManager?) {
    private fun display(): Display? = displayManager?.getDisplay(Display.DEFAULT_DISPLAY)

    /**
     * getRealMetrics fills a new DisplayMetrics with the full size, including the areas that
     * system bars cover.
     */
    private fun metrics(): DisplayMetrics? = display()?.let { d -> DisplayMetrics().also { d.getRealMetrics(it) } }

    fun widthPixels(): Int? = metrics()?.widthPixels
    fun heightPixels(): Int? = metrics()?.heightPixels
    fun refreshRate(): Float? = display()?.refreshRate
    fun densityDpi(): Int? = metrics()?.densityDpi
    fun rotation(): Int? = display()?.rotation
    fun displayName(): String? = display()?.name
    fun xdpi(): Float? = metrics()?.xdpi
    fun ydpi(): Float? = metrics()?.ydpi
    /**
     * isHdr exists from API 26.
     */
    fun isHdr(): Boolean? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) display()?.isHdr else null
}
