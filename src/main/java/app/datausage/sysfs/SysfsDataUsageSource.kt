/*
 * Builds a statistics file path from an interface, a direction and a unit, then reads the first
 * path that opens. Cellular reads try fixed interface names. Wi-Fi reads ask ReflectionInvoker for
 * the wifi.interface system property and keep the answer in wifiInterface for later calls.
 */
package app.datausage.sysfs

import android.annotation.SuppressLint
import android.text.TextUtils
import app.sdk.util.StringUtils
import com.raltatia.sdk.data.measurements.datausagereading.DataDirection
import com.raltatia.sdk.data.measurements.datausagereading.DataInterface
import com.raltatia.sdk.data.measurements.datausagereading.DataUnit
import app.core.sdk.data.telephony.ReflectionInvoker
import java.io.File

/**
 * Reads interface counters from the files under /sys/class/net.
 */
class SysfsDataUsageSource(private val invoker: ReflectionInvoker) : DataUsageSource {

    /** Cached name of the Wi-Fi network interface. */
    var wifiInterface: String? = null

    override fun readUsage(di: DataInterface, direction: DataDirection, unit: DataUnit): Long? {
        return when (di) {
            // Only one interface is read; counts are not summed across them, so a readable
            // rmnet_data0 wins even if rmnet0 carries the traffic.
            DataInterface.CELL -> {
                // Tries the cellular interface names in this order and returns the value from the
                // first readable file.
                readFirstAvailable(
                    statisticsPath("rmnet_data0", direction, unit),
                    statisticsPath("rmnet0", direction, unit),
                    statisticsPath("rmnet_usb0", direction, unit)
                )
            }
            DataInterface.WIFI -> {
                // The interface name is read from the system property once and then cached. An
                // empty property falls back to "eth0".
                val netInterface = wifiInterface ?: invoker.invokeStaticMethod(
                    "android.os.SystemProperties", arrayOf("get"), "wifi.interface", ""
                ).let { if (TextUtils.isEmpty(it)) "eth0" else it }
                // Once set, wifiInterface also holds the eth0 fallback, so the property is not
                // asked for again.
                wifiInterface = netInterface
                // There is only one path, so an unreadable Wi-Fi file gives null at once.
                readFirstAvailable(statisticsPath(netInterface, direction, unit))
            }
        }
    }

    @SuppressLint("DefaultLocale")
    fun statisticsPath(
        netInterface: String,
        direction: DataDirection,
        unit: DataUnit
    ): String {
        // Example: interface wlan0 with enum names RX and BYTES gives
        // /sys/class/net/wlan0/statistics/rx_bytes.
        return "/sys/class/net/$netInterface/statistics/${direction.name.lowercase()}_${unit.name.lowercase()}"
    }

    fun readFirstAvailable(vararg paths: String): Long? {
        // Paths are tried in argument order; when no paths are given, the result is null.
        for (path in paths)
            try {
                // A readable file with non-numeric content yields -1. An unreadable file moves on
                // to the next path.
                return StringUtils.getFileContent(File(path)).toLongOrNull() ?: -1
            } catch (e: Exception) {
                /* move along */
            }
        // null means none of the paths could be read.
        return null
    }
}
