/*
 * Reads SIM and subscription facts from the TelephonyManager and SubscriptionManager it is given.
 * Each getter returns null when its manager is missing or the API level is too low. The guarded
 * getters also return null when phone-state permission is not granted.
 */
package domain.sim

import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import app.monitor.state.SignalStatus

/**
 * The SIM cards and subscriptions. Values that need the phone-state permission (isConnected) are
 * null without it, as are those the platform lacks.
 */
class SimRepository(
    private val telephonyManager: TelephonyManager?,
    private val subscriptionManager: SubscriptionManager?,
    private val permissions: SignalStatus
) {
    /**
     * Compared with true so that a null permission state counts as not granted.
     */
    private fun canReadPhoneState() = permissions.isPhoneStateGranted == true

    private fun sdk(level: Int) = Build.VERSION.SDK_INT >= level

    fun simStateCode(): Int? = telephonyManager?.simState

    /** The SIM operator's MCC and MNC, such as "23415". */
    fun simOperatorCode(): String? = telephonyManager?.simOperator?.ifEmpty { null }

    /**
     * Checked from the newest level down: API 30 and up uses activeModemCount, 23 to 29 uses
     * phoneCount, and older levels give null.
     */
    fun simSlotCount(): Int? = when {
        sdk(Build.VERSION_CODES.R) -> telephonyManager?.activeModemCount
        sdk(Build.VERSION_CODES.M) -> telephonyManager?.phoneCount
        else -> null
    }

    /**
     * An empty country code becomes null, like the operator code above.
     */
    fun simCountryIso(): String? = telephonyManager?.simCountryIso?.ifEmpty { null }

    fun subscriptionCount(): Int? =
        if (canReadPhoneState() && sdk(Build.VERSION_CODES.LOLLIPOP_MR1)) subscriptionManager?.activeSubscriptionInfoCount else null

    fun isDataRoamingEnabled(): Boolean? =
        if (canReadPhoneState() && sdk(Build.VERSION_CODES.Q)) telephonyManager?.isDataRoamingEnabled else null

    /** Whether the default data subscription's SIM is embedded (an eSIM). */
    fun isEsim(): Boolean? = if (!canReadPhoneState() || !sdk(Build.VERSION_CODES.P)) null
    else subscriptionManager?.getActiveSubscriptionInfo(SubscriptionManager.getDefaultDataSubscriptionId())?.isEmbedded

    /**
     * The platform answers with a code. Only MULTISIM_ALLOWED maps to true; any other code, such
     * as a hardware or carrier restriction, maps to false.
     */
    fun isMultiSimSupported(): Boolean? = if (!canReadPhoneState() || !sdk(Build.VERSION_CODES.Q)) null
    else telephonyManager?.isMultiSimSupported?.let { it == TelephonyManager.MULTISIM_ALLOWED }

    /**
     * Unlike the getters around it, this one checks no phone-state permission, only API 22.
     */
    fun hasCarrierPrivileges(): Boolean? =
        if (sdk(Build.VERSION_CODES.LOLLIPOP_MR1)) telephonyManager?.hasCarrierPrivileges() else null

    /**
     * From API 24 on. validId turns the INVALID_SUBSCRIPTION_ID returned when no default is set
     * into null.
     */
    fun defaultDataSubscription(): Int? =
        if (sdk(Build.VERSION_CODES.N)) validId(SubscriptionManager.getDefaultDataSubscriptionId()) else null

    fun defaultVoiceSubscription(): Int? =
        if (sdk(Build.VERSION_CODES.N)) validId(SubscriptionManager.getDefaultVoiceSubscriptionId()) else null

    /** The subscription that carries mobile data now, which may differ from the default one. */
    fun dataSubscriptionId(): Int? =
        if (sdk(Build.VERSION_CODES.R)) validId(SubscriptionManager.getActiveDataSubscriptionId()) else null

    /** The default subscription, which voice calls use unless one is chosen for them. */
    fun voiceSubscriptionId(): Int? =
        if (sdk(Build.VERSION_CODES.N)) validId(SubscriptionManager.getDefaultSubscriptionId()) else null

    /**
     * Shared by the subscription-id getters, so their callers see null instead of the platform's
     * invalid id.
     */
    private fun validId(id: Int): Int? = id.takeIf { it != SubscriptionManager.INVALID_SUBSCRIPTION_ID }
}
