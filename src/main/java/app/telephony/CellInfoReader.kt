/*
 * Wraps the TelephonyManager held by telephonyHolder in null-tolerant getters, gating each read on
 * capability checks from deviceInfo and permission checks from permissions. getCellInfoList
 * produces a list that the per-technology getters (CDMA, GSM, LTE, WCDMA) then search, so one
 * fetched list can serve several of them. getDeviceId chooses between MEID, IMEI and the legacy
 * device id by comparing getPhoneTypeName against the companion labels. Service state text comes
 * from serviceStateHolder rather than the manager.
 */
package app.telephony

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.os.Build
import android.telephony.CellIdentityCdma
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityWcdma
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthCdma
import android.telephony.CellSignalStrengthGsm
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthWcdma
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation
import app.sdk.holder.SdkLogger
import app.monitor.state.SignalStatus
import app.sdk.api.ConfigValues
import app.sdk.holder.DeviceInfo
import java.util.regex.Pattern

/**
 * The class providing methods of accessing telephony data.
 */
class CellInfoReader(
    val deviceInfo: DeviceInfo,
    val telephonyHolder: TelephonyInfoFactory,
    val permissions: SignalStatus,
    val subscription: ConfigValues,
    val logger: SdkLogger,
    val serviceStateHolder: SignalStateListener
) {

    /**
     * Built once per instance; group 1 captures the literal true or false after the key, allowing
     * any whitespace around the equals sign.
     */
    val carrierAggregationPattern: Pattern = Pattern.compile(CARRIER_AGGREGATION_PATTERN_STRING_GROUP)

    /**
     * The lint permission check is suppressed because the method tests isFineLocationGranted()
     * itself before reading allCellInfo.
     */
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getCellInfoList(): List<CellInfo> {
        // The result is empty when cell info is unsupported, isFineLocationGranted() is false, no manager is
        // held, or allCellInfo returns null, so callers never receive null.
        return if (!deviceInfo.isCellInfoSupported() || !permissions.isFineLocationGranted()) {
            emptyList()
        } else telephonyHolder.telephonyManager?.allCellInfo ?: emptyList()
    }

    @SuppressLint("MissingPermission", "NewApi", "HardwareIds")
    fun getDeviceId(): String? {
        // Only an explicit false from isPhoneStateGranted() blocks the lookup here. A restricted device id
        // also yields null.
        if (permissions.isPhoneStateGranted() == false || deviceInfo.isDeviceIdRestricted()) {
            return null
        }

        // For a CDMA phone the MEID wins. A GSM phone with IMEI/MEID support fails this test and
        // is caught by the next one, which returns imei.
        if (deviceInfo.isImeiMeidSupported() && getPhoneTypeName() == PHONE_TYPE_CDMA) {
            return telephonyHolder.telephonyManager?.meid
        }

        // When IMEI/MEID is unsupported, or the type is SIP, None or anything else, this falls
        // through to deviceId. With no manager held, getPhoneTypeName returns the text "null",
        // neither label matches, and the safe call yields null.
        return if (deviceInfo.isImeiMeidSupported() && getPhoneTypeName() == PHONE_TYPE_GSM) {
            telephonyHolder.telephonyManager?.imei
        } else telephonyHolder.telephonyManager?.deviceId
    }

    /**
     * Null when no manager is held.
     */
    fun getNetworkOperator(): String? = telephonyHolder.telephonyManager?.networkOperator

    /**
     * This is NETWORK_TYPE_UNKNOWN when no manager is held.
     */
    fun getNetworkType(): Int = telephonyHolder.telephonyManager?.networkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN

    /**
     * Each branch reads phoneType again from the manager. An unlisted value such as 7 becomes "7".
     * With no manager, phoneType is null, no branch matches, and the else branch yields the text
     * "null".
     */
    fun getPhoneTypeName(): String {
        return when {
            telephonyHolder.telephonyManager?.phoneType == TelephonyManager.PHONE_TYPE_CDMA -> PHONE_TYPE_CDMA
            telephonyHolder.telephonyManager?.phoneType == TelephonyManager.PHONE_TYPE_GSM -> PHONE_TYPE_GSM
            telephonyHolder.telephonyManager?.phoneType == TelephonyManager.PHONE_TYPE_SIP -> PHONE_TYPE_SIP
            telephonyHolder.telephonyManager?.phoneType == TelephonyManager.PHONE_TYPE_NONE -> PHONE_TYPE_NONE
            else -> telephonyHolder.telephonyManager?.phoneType.toString()
        }
    }

    /**
     * Null when the holder has no service state.
     */
    fun getServiceStateText(): String? {
        return serviceStateHolder.serviceState?.toString()
    }

    fun getSimOperator(): String? = telephonyHolder.telephonyManager?.simOperator

    /**
     * A missing manager counts as not roaming.
     */
    fun isNetworkRoaming(): Boolean {
        return telephonyHolder.telephonyManager?.isNetworkRoaming ?: false
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getCdmaCellIdentity(cellInfoList: List<CellInfo>): CellIdentityCdma? {
        // Every cell getter follows this shape: null when the capability check fails, otherwise
        // the first registered cell of the wanted class in list order. The as? cast only narrows
        // the type of the found element. An empty list, or one with no registered CDMA cell, gives
        // null.
        return if (!deviceInfo.isCellInfoSupported()) {
            null
        } else (cellInfoList.find { cellInfo ->
            cellInfo is CellInfoCdma && cellInfo.isRegistered
        } as? CellInfoCdma)?.cellIdentity
    }

    @SuppressLint("MissingPermission")
    fun getCdmaCellLocation(telephonyManager: TelephonyManager?): CdmaCellLocation? {
        val cellLocation = telephonyManager?.cellLocation
        // This is null when isFineLocationGranted() is false, or when the location is absent or of another
        // kind, such as a GsmCellLocation.
        return if (!permissions.isFineLocationGranted() || cellLocation !is CdmaCellLocation) {
            null
        } else cellLocation

    }

    /**
     * This runs the same search as getCdmaCellIdentity, so for the same list both results describe
     * the same registered cell.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getCdmaSignalStrength(cellInfoList: List<CellInfo>): CellSignalStrengthCdma? {
        return if (!deviceInfo.isCellInfoSupported()) {
            null
        } else (cellInfoList.find { cellInfo ->
            cellInfo is CellInfoCdma && cellInfo.isRegistered
        } as? CellInfoCdma)?.cellSignalStrength

    }

    /**
     * Same search as the CDMA getters, matching registered CellInfoGsm entries.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getGsmCellIdentity(cellInfoList: List<CellInfo>): CellIdentityGsm? {
        return if (!deviceInfo.isCellInfoSupported()) {
            null
        } else (cellInfoList.find { cellInfo ->
            cellInfo is CellInfoGsm && cellInfo.isRegistered
        } as? CellInfoGsm)?.cellIdentity
    }

    @SuppressLint("MissingPermission")
    fun getGsmCellLocation(telephonyManager: TelephonyManager?): GsmCellLocation? {
        val cellLocation = telephonyManager?.cellLocation
        // This is null when isFineLocationGranted() is false, or when the location is absent or of another
        // kind, such as a CdmaCellLocation.
        return if (!permissions.isFineLocationGranted() || cellLocation !is GsmCellLocation) {
            null
        } else cellLocation

    }

    /**
     * Pairs with getGsmCellIdentity: for the same list both results describe the same registered
     * GSM cell.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getGsmSignalStrength(cellInfoList: List<CellInfo>): CellSignalStrengthGsm? {
        return if (!deviceInfo.isCellInfoSupported()) {
            null
        } else (cellInfoList.find { cellInfo ->
            cellInfo is CellInfoGsm && cellInfo.isRegistered
        } as? CellInfoGsm)?.cellSignalStrength
    }

    /**
     * Same search, matching registered CellInfoLte entries. With several registered LTE cells,
     * only the first in list order is used.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getLteCellIdentity(cellInfoList: List<CellInfo>): CellIdentityLte? {
        return if (!deviceInfo.isCellInfoSupported()) {
            null
        } else (cellInfoList.find { cellInfo ->
            cellInfo is CellInfoLte && cellInfo.isRegistered
        } as? CellInfoLte)?.cellIdentity
    }

    /**
     * Pairs with getLteCellIdentity: for the same list both results describe the same registered
     * LTE cell.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun getLteSignalStrength(cellInfoList: List<CellInfo>): CellSignalStrengthLte? {
        return if (!deviceInfo.isCellInfoSupported()) {
            null
        } else (cellInfoList.find { cellInfo ->
            cellInfo is CellInfoLte && cellInfo.isRegistered
        } as? CellInfoLte)?.cellSignalStrength
    }

    /**
     * WCDMA is gated by isWcdmaCellInfoSupported instead of isCellInfoSupported, matching its
     * higher target API level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun getWcdmaCellIdentity(cellInfoList: List<CellInfo>): CellIdentityWcdma? {
        return if (!deviceInfo.isWcdmaCellInfoSupported()) {
            null
        } else (cellInfoList.find { cellInfo ->
            cellInfo is CellInfoWcdma && cellInfo.isRegistered
        } as? CellInfoWcdma)?.cellIdentity
    }

    /**
     * Pairs with getWcdmaCellIdentity and uses the same WCDMA capability check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    fun getWcdmaSignalStrength(cellInfoList: List<CellInfo>): CellSignalStrengthWcdma? {
        return if (!deviceInfo.isWcdmaCellInfoSupported()) {
            null
        } else (cellInfoList.find { cellInfo ->
            cellInfo is CellInfoWcdma && cellInfo.isRegistered
        } as? CellInfoWcdma)?.cellSignalStrength
    }

    private companion object {
        // Regex to read the carrier aggregation flag
        private const val CARRIER_AGGREGATION_PATTERN_STRING_GROUP =
            "mIsUsingCarrierAggregation\\s*=\\s*(true|false)"

        // Local phone type
        private const val PHONE_TYPE_CDMA = "CDMA"
        private const val PHONE_TYPE_GSM = "GSM"
        private const val PHONE_TYPE_SIP = "SIP"
        private const val PHONE_TYPE_NONE = "None"
    }
}
