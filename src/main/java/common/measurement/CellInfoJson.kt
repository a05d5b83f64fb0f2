/*
 * Turns each platform CellInfo subtype into a flat JSONObject, with one subclass per radio
 * technology. The base constructor fills the shared keys, then each subclass's init block adds
 * that technology's identity and signal fields through put. put drops missing and unavailable
 * values, so a key's absence means there is no usable reading. API-level checks gate every getter
 * that older platforms lack.
 */
package common.measurement

import android.telephony.CellIdentityNr
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrength
import android.telephony.CellSignalStrengthNr
import app.sdk.holder.DeviceInfo
import org.json.JSONObject

/**
 * A cell as JSON: its kind under "type" (gsm, lte, wcdma, cdma, nr, tdscdma), whether the phone is
 * registered to it, its identity and its signal. Values the platform lacks or the modem leaves
 * unavailable are left out.
 */
abstract class CellInfoJson(info: CellInfo, kind: String, protected val deviceSdk: DeviceInfo) {
    /**
     * Declared before the init block so that it exists when init and the subclass init blocks call
     * put.
     */
    val json: JSONObject = JSONObject().put("type", kind).put("registered", info.isRegistered)

    init {
        // cellConnectionStatus exists from API 28, so older devices never get this key.
        if (deviceSdk.isApi28OrAbove()) put("connection_status", info.cellConnectionStatus)
    }

    /**
     * The check uses equals, so an Int is dropped only when it equals CellInfo.UNAVAILABLE and a
     * Long only when it equals UNAVAILABLE_LONG; a Long holding Int.MAX_VALUE stays.
     */
    protected fun put(key: String, value: Any?) {
        if (value != null && value != CellInfo.UNAVAILABLE && value != CellInfo.UNAVAILABLE_LONG) json.put(key, value)
    }

    /**
     * These three readings exist on every CellSignalStrength subtype, so each subclass calls this
     * with its own signal object.
     */
    protected fun putSignal(signal: CellSignalStrength) {
        put("dbm", signal.dbm)
        put("asu_level", signal.asuLevel)
        put("level", signal.level)
    }

    /** MCC and MNC as text from API 28; before, as the numbers the identity kept. */
    @Suppress("DEPRECATION")
    protected fun putOperator(mcc: () -> String?, mnc: () -> String?, legacyMcc: () -> Int, legacyMnc: () -> Int) {
        if (deviceSdk.isApi28OrAbove()) {
            put("mcc", mcc())
            put("mnc", mnc())
        } else {
            put("mcc", legacyMcc())
            put("mnc", legacyMnc())
        }
    }
}

@Suppress("DEPRECATION")
class GsmCellInfoJson(info: CellInfoGsm, deviceSdk: DeviceInfo) : CellInfoJson(info, "gsm", deviceSdk) {
    init {
        val identity = info.cellIdentity
        put("cid", identity.cid)
        put("lac", identity.lac)
        putOperator({ identity.mccString }, { identity.mncString }, { identity.mcc }, { identity.mnc })
        if (deviceSdk.isApi24OrAbove()) {
            put("arfcn", identity.arfcn)
            put("bsic", identity.bsic)
        }
        putSignal(info.cellSignalStrength)
        // Timing advance is read from API 26 and bit error rate from API 29, each only where its
        // getter exists.
        if (deviceSdk.isApi26OrAbove()) put("timing_advance", info.cellSignalStrength.timingAdvance)
        if (deviceSdk.isApi29OrAbove()) put("bit_error_rate", info.cellSignalStrength.bitErrorRate)
    }
}

@Suppress("DEPRECATION")
class LteCellInfoJson(info: CellInfoLte, deviceSdk: DeviceInfo) : CellInfoJson(info, "lte", deviceSdk) {
    init {
        val identity = info.cellIdentity
        val signal = info.cellSignalStrength
        put("ci", identity.ci)
        put("pci", identity.pci)
        put("tac", identity.tac)
        putOperator({ identity.mccString }, { identity.mncString }, { identity.mcc }, { identity.mnc })
        if (deviceSdk.isApi24OrAbove()) put("earfcn", identity.earfcn)
        if (deviceSdk.isApi28OrAbove()) put("bandwidth", identity.bandwidth)
        putSignal(signal)
        // Unlike the GSM fields, LTE timing advance is read on every API level.
        put("timing_advance", signal.timingAdvance)
        // The RSRP, RSRQ, RSSNR and CQI getters exist from API 26.
        if (deviceSdk.isApi26OrAbove()) {
            put("rsrp", signal.rsrp)
            put("rsrq", signal.rsrq)
            put("rssnr", signal.rssnr)
            put("cqi", signal.cqi)
        }
    }
}

@Suppress("DEPRECATION")
class WcdmaCellInfoJson(info: CellInfoWcdma, deviceSdk: DeviceInfo) : CellInfoJson(info, "wcdma", deviceSdk) {
    init {
        val identity = info.cellIdentity
        put("cid", identity.cid)
        put("lac", identity.lac)
        put("psc", identity.psc)
        putOperator({ identity.mccString }, { identity.mncString }, { identity.mcc }, { identity.mnc })
        if (deviceSdk.isApi24OrAbove()) put("uarfcn", identity.uarfcn)
        putSignal(info.cellSignalStrength)
    }
}

class CdmaCellInfoJson(info: CellInfoCdma, deviceSdk: DeviceInfo) : CellInfoJson(info, "cdma", deviceSdk) {
    init {
        val identity = info.cellIdentity
        val signal = info.cellSignalStrength
        // CDMA has no MCC or MNC, so putOperator is not used; the base station's own latitude and
        // longitude are written instead.
        put("basestation_id", identity.basestationId)
        put("network_id", identity.networkId)
        put("system_id", identity.systemId)
        put("latitude", identity.latitude)
        put("longitude", identity.longitude)
        putSignal(signal)
        put("cdma_ecio", signal.cdmaEcio)
        put("evdo_dbm", signal.evdoDbm)
        put("evdo_ecio", signal.evdoEcio)
        put("evdo_snr", signal.evdoSnr)
    }
}

/** NR (5G) cells exist from API 29. */
class NrCellInfoJson(info: CellInfoNr, deviceSdk: DeviceInfo) : CellInfoJson(info, "nr", deviceSdk) {
    init {
        // The platform types these as the generic CellIdentity and CellSignalStrength, so they are
        // cast to reach the NR-specific getters.
        val identity = info.cellIdentity as CellIdentityNr
        val signal = info.cellSignalStrength as CellSignalStrengthNr
        put("nci", identity.nci)
        put("pci", identity.pci)
        put("tac", identity.tac)
        put("nrarfcn", identity.nrarfcn)
        // The string getters are called directly because NR cells need API 29, which is above
        // putOperator's API 28 split.
        put("mcc", identity.mccString)
        put("mnc", identity.mncString)
        putSignal(signal)
        put("ss_rsrp", signal.ssRsrp)
        put("ss_rsrq", signal.ssRsrq)
        put("ss_sinr", signal.ssSinr)
        put("csi_rsrp", signal.csiRsrp)
        put("csi_rsrq", signal.csiRsrq)
        put("csi_sinr", signal.csiSinr)
    }
}

/** TD-SCDMA cells exist from API 29. */
class TdscdmaCellInfoJson(info: CellInfoTdscdma, deviceSdk: DeviceInfo) : CellInfoJson(info, "tdscdma", deviceSdk) {
    init {
        val identity = info.cellIdentity
        put("cid", identity.cid)
        put("lac", identity.lac)
        put("cpid", identity.cpid)
        put("uarfcn", identity.uarfcn)
        put("mcc", identity.mccString)
        put("mnc", identity.mncString)
        putSignal(info.cellSignalStrength)
        put("rscp", info.cellSignalStrength.rscp)
    }
}
