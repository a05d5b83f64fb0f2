/*
 * Picks one of eight TrafficStats counters, chosen by mobile or total, by direction and by unit.
 */
package app.datausage.sysfs

import android.net.TrafficStats
import com.raltatia.sdk.data.measurements.datausagereading.DataDirection
import com.raltatia.sdk.data.measurements.datausagereading.DataInterface
import com.raltatia.sdk.data.measurements.datausagereading.DataUnit

/**
 * Reads the counters since boot from TrafficStats. Wi-Fi has no counter of its own there, so it is
 * the total less the mobile part. Null when the device does not count (TrafficStats.UNSUPPORTED).
 */
class StatisticsDataUsageSource : DataUsageSource {

    override fun readUsage(dataInterface: DataInterface, direction: DataDirection, unit: DataUnit): Long? {
        val mobile = counter(true, direction, unit)
        // The mobile counter is read first even for Wi-Fi, because Wi-Fi needs it for the
        // subtraction; when it is unsupported, both interfaces give null.
        if (mobile == TrafficStats.UNSUPPORTED.toLong()) return null
        if (dataInterface == DataInterface.CELL) return mobile
        val total = counter(false, direction, unit)
        // Example: 5,000,000 total received bytes and 1,200,000 mobile ones give 3,800,000 for
        // Wi-Fi.
        return if (total == TrafficStats.UNSUPPORTED.toLong()) null else total - mobile
    }

    /**
     * The when is exhaustive over both enums, so a new direction or unit will not compile until it
     * is handled here.
     */
    private fun counter(mobile: Boolean, direction: DataDirection, unit: DataUnit): Long = when (direction) {
        DataDirection.RX -> when (unit) {
            DataUnit.BYTES -> if (mobile) TrafficStats.getMobileRxBytes() else TrafficStats.getTotalRxBytes()
            DataUnit.PACKETS -> if (mobile) TrafficStats.getMobileRxPackets() else TrafficStats.getTotalRxPackets()
        }
        DataDirection.TX -> when (unit) {
            DataUnit.BYTES -> if (mobile) TrafficStats.getMobileTxBytes() else TrafficStats.getTotalTxBytes()
            DataUnit.PACKETS -> if (mobile) TrafficStats.getMobileTxPackets() else TrafficStats.getTotalTxPackets()
        }
    }
}
