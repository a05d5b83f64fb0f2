package app.sdk.holder

import android.os.Build

/**
 * What the device's platform supports.
 */
open class DeviceInfo {
    /** TrafficStats.getAndSetThreadStatsTag exists from API 28. */
    fun supportsThreadStatsTagging(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    /** ConnectivityManager.getActiveNetwork exists from API 23. */
    fun usesNetworkCapabilities(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
