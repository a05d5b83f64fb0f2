/*
 * Answers platform checks by comparing the device's API level with fixed version codes, so each
 * answer stays the same for the life of the process.
 */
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

    /**
     * Read once per instance, and the checks below compare this cached value; the first two checks
     * read Build.VERSION.SDK_INT directly, which holds the same number.
     */
    val sdkVersion: Int = Build.VERSION.SDK_INT

    /** Implicit broadcasts reach manifest receivers only before API 26. */
    fun canUseManifestTargetedTasks(): Boolean = sdkVersion < Build.VERSION_CODES.O

    /** JobInfo.Builder.setTransientExtras exists from API 26. */
    fun supportsTransientExtras(): Boolean = sdkVersion >= Build.VERSION_CODES.O

    /** The build's id (Build.ID). */
    val id: String = Build.ID

    /** Cell lists are read where CellInfo exists. */
    fun isReady(): Boolean = isCellInfoSupported()

    /** TelephonyManager.getAllCellInfo exists from API 17, CellInfoWcdma from API 18. */
    fun isCellInfoSupported(): Boolean = isApi17OrAbove()

    /**
     * WCDMA cells need one API level more than the general cell-info check.
     */
    fun isWcdmaCellInfoSupported(): Boolean = isApi18OrAbove()

    /** From API 29 only privileged apps may read the IMEI or MEID. */
    fun isDeviceIdRestricted(): Boolean = isApi29OrAbove()

    /** TelephonyManager.getImei and getMeid exist from API 26. */
    fun isImeiMeidSupported(): Boolean = isApi26OrAbove()

    /**
     * This is the same test as isAtLeastQ and isDeviceIdRestricted.
     */
    fun isAndroidQOrAbove(): Boolean = isApi29OrAbove()

    /** "mobile_data" is a Settings.Global entry, which exists from API 17. */
    fun supportsMobileDataSetting(): Boolean = isApi17OrAbove()

    /** TrafficStats counts mobile and total traffic from API 8; before it only the sysfs statistics files do. */
    fun supportsStatisticsPath(): Boolean = sdkVersion >= Build.VERSION_CODES.FROYO

    /**
     * Example on an API 28 device: isApi26OrAbove and isApi28OrAbove are true and isApi29OrAbove
     * is false, so isAtLeastQ and isDeviceIdRestricted are false too.
     */
    fun isAtLeastM(): Boolean = sdkVersion >= Build.VERSION_CODES.M
    fun isAtLeastO(): Boolean = isApi26OrAbove()
    fun isAtLeastQ(): Boolean = isApi29OrAbove()
    fun isApi17OrAbove(): Boolean = sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1
    fun isApi18OrAbove(): Boolean = sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2
    fun isApi24OrAbove(): Boolean = sdkVersion >= Build.VERSION_CODES.N
    fun isApi26OrAbove(): Boolean = sdkVersion >= Build.VERSION_CODES.O
    fun isApi28OrAbove(): Boolean = sdkVersion >= Build.VERSION_CODES.P
    fun isApi29OrAbove(): Boolean = sdkVersion >= Build.VERSION_CODES.Q
}
