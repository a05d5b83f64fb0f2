/*
 * Reads the phone's capability flags from the TelephonyManager it is given. Each answer is null
 * when there is no manager or when the running API level lacks the call, so null means unknown,
 * never false.
 */
package common.measurement.source.phone

import android.os.Build
import android.telephony.TelephonyManager

/** What the phone can do: voice, SMS, mobile data (from API 29), world phone (from API 23). */
class PhoneCapabilitySource(private val telephonyManager: TelephonyManager?) {
    fun isVoiceCapable(): Boolean? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) telephonyManager?.isVoiceCapable else null

    fun isSmsCapable(): Boolean? = telephonyManager?.isSmsCapable

    fun isDataCapable(): Boolean? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) telephonyManager?.isDataCapable else null

    fun isWorldPhone(): Boolean? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) telephonyManager?.isWorldPhone else null

    /**
     * The platform's PHONE_TYPE constant, passed through unchanged.
     */
    fun phoneType(): Int? = telephonyManager?.phoneType
}
