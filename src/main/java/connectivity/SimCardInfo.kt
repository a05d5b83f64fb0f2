/*
 * Exposes fields of the SubscriptionInfo for one subscription id, subId, through the ConfigValues
 * getters, looking it up from the SubscriptionManager on each call. getPingTimeout returns that
 * subscription's id, and four boolean getters compare it with the voice, sms, data or own id given
 * at construction. The MCC and MNC are joined into one string, and getDownloadServerUrl builds a
 * JSON array of those strings for all active subscriptions once and caches it. A denied
 * permission, a missing manager or a failed lookup makes the lookup-based nullable getters return
 * null.
 */
package connectivity

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import app.sdk.api.ConfigValues
import app.monitor.state.SignalStatus
import app.sdk.holder.DeviceInfo
import org.json.JSONArray

/**
 * Capture the subscription information for a single Sim slot
 */
@SuppressLint("MissingPermission")
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
class SimCardInfo(
    private val settings: DeviceInfo,
    private val permissions: SignalStatus,
    private val subscriptionManager: SubscriptionManager?,
    private val voiceSubId: Int?,
    private val subId: Int,
    private val dataSubId: Int?,
    private val smsSubId: Int?
) : ConfigValues {

    /**
     * Unlike the other getters, this needs isPhoneStateGranted to be exactly true.
     */
    override fun getPingCount(): Int? =
        if (permissions.isPhoneStateGranted == true) subscriptionManager?.activeSubscriptionInfoCount
        else null

    /**
     * When the lookup yields null and voiceSubId is also null, this comparison is true; the same
     * holds for the other id comparisons below.
     */
    override fun isWifiOnlyEnabled() = voiceSubId == getPingTimeout()

    override fun getDownloadThreads() = getSubscriptionInfo()?.dataRoaming

    /**
     * Computed on the first call and kept for the object's lifetime, so a later permission change
     * is not reflected; it holds an empty string when permission is denied or no subscription
     * gives a value.
     */
    private lateinit var _mccMncJson: String
    override fun getDownloadServerUrl(): String? {
        if (!this::_mccMncJson.isInitialized) {
            this._mccMncJson = if (permissions.isPhoneStateGranted == false) "" else
                subscriptionManager?.activeSubscriptionInfoList?.map {
                    formatMccMnc(it)
                }?.filterNotNull()?.run {
                    if (isNotEmpty()) JSONArray(this).toString()
                    else ""
                }.orEmpty()
        }

        return this._mccMncJson
    }

    override fun getUploadServerUrl() = formatMccMnc(getSubscriptionInfo())

    override fun getPingServerUrl(): String? {
        if (getSubscriptionInfo() != null) {
            val mccMnc = formatMccMnc(getSubscriptionInfo())
            if (mccMnc != "null") return mccMnc
        }
        return null
    }

    override fun getPingTimeout() = getSubscriptionInfo()?.subscriptionId

    override fun getUploadTimeout() = getSubscriptionInfo()?.simSlotIndex

    override fun getTestDurationSeconds(): Int? = getSubscriptionInfo()?.run {
        if (settings.isAndroidQOrAbove()) {
            this.cardId
        } else null
    }

    override fun isDownloadEnabled() = smsSubId == getPingTimeout()

    override fun isUploadEnabled() = dataSubId == getPingTimeout()

    override fun isPingEnabled() = subId == getPingTimeout()

    override fun getCarrierName(): String? = getSubscriptionInfo()?.carrierName?.toString()

    override fun getNetworkTypeName(): String? = getSubscriptionInfo()?.displayName?.toString()


    /**
     * Joins the two values with no separator, e.g. 310 and 260 give "310260"; a null info gives
     * null.
     */
    private fun formatMccMnc(subscriptionInfo: SubscriptionInfo?) = subscriptionInfo?.run {
        "${this.mcc}${this.mnc}"
    }

    /**
     * Only an explicit false for isPhoneStateGranted blocks the lookup. A null still queries the manager.
     * A NoClassDefFoundError from the lookup also yields null.
     */
    private fun getSubscriptionInfo(): SubscriptionInfo? {
        if (permissions.isPhoneStateGranted == false) return null
        // On Android Q or later, a subId of Integer.MAX_VALUE skips the manager call entirely.
        if (settings.isAndroidQOrAbove() && subId == Integer.MAX_VALUE) {
            return null
        }
        return try {
            subscriptionManager?.getActiveSubscriptionInfo(subId)
        } catch (noClassDefFoundError: NoClassDefFoundError) {
            null
        }
    }
}
