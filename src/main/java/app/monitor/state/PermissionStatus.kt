/*
 * Implements SignalStatus only for its two permission questions, both answered through the
 * context's checkSelfPermission. Every other member throws instead of returning a value.
 */
package app.monitor.state

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * The runtime permissions that the telephony readers check: isPhoneStateGranted tells whether the app
 * may read the phone state, isFineLocationGranted whether it may read the fine location (cells, Wi-Fi names).
 * Before API 23 the manifest grants them. No reader asks the other members.
 */
class PermissionStatus(private val context: Context) : SignalStatus {
    /**
     * On API levels below 23 the check is never reached, because the || short-circuits.
     */
    private fun granted(permission: String): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    override fun isPhoneStateGranted(): Boolean = granted(Manifest.permission.READ_PHONE_STATE)

    override fun isFineLocationGranted(): Boolean = granted(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * None of these members returns. Each call throws UnsupportedOperationException.
     */
    override fun isEnabled(): Boolean? = notChecked()
    override fun isRoaming(): Boolean? = notChecked()
    override fun getSignalStrength(): Int = notChecked()
    override fun isCharging(): Boolean = notChecked()
    override fun getBatteryLevel(): Int = notChecked()
    override fun getCellId(): Int? = notChecked()
    override fun getNetworkType(): Int = notChecked()
    override fun isWifi(): Boolean? = notChecked()
    override fun isAirplaneMode(): Boolean? = notChecked()

    /**
     * The Nothing return type lets one throwing helper stand in for every return type above.
     */
    private fun notChecked(): Nothing = throw UnsupportedOperationException("no permission the readers check")
}
