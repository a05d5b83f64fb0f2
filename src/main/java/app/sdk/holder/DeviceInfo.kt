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

    val sdkVersion: Int = Build.VERSION.SDK_INT

    /** Implicit broadcasts reach manifest receivers only before API 26. */
    fun canUseManifestTargetedTasks(): Boolean = sdkVersion < Build.VERSION_CODES.O

    /** JobInfo.Builder.setTransientExtras exists from API 26. */
    fun supportsTransientExtras(): Boolean = sdkVersion >= Build.VERSION_CODES.O
}
