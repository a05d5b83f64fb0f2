/*
 * Holds the readings that CoreSnapshot nests. Each one is a JsonPart, so fieldsToJson writes it as
 * its own JSON object keyed by snake_case field names. A null, Int.MAX_VALUE or Long.MAX_VALUE
 * field is left out, so a part whose fields are all unavailable becomes an empty object.
 */
package app.jobs.result

// The parts of the core job's snapshot (CoreSnapshot), in the order the job reads them.

data class ServiceStateInfo(
    val isManualSelection: Boolean, val operatorAlphaLong: String?, val operatorNumeric: String?,
    val isRoaming: Boolean, val state: Int, val isUsingCarrierAggregation: Boolean?, val serviceState: String?,
    val cellBandwidths: String?
) : JsonPart

/** Level in percent, temperature in tenths of a degree Celsius; status and health as BatteryManager codes. */
data class BatteryInfo(val level: Int?, val health: Int?, val status: Int?, val temperature: Int?) : JsonPart

/**
 * Every field is nullable. Keys come out as, for example, "sim_country_iso", "is_esim" and
 * "default_data_subscription".
 */
data class SimState(
    val simState: Int?, val simOperator: String?, val simSlotCount: Int?, val simCountryIso: String?,
    val subscriptionCount: Int?, val isDataRoamingEnabled: Boolean?, val isEsim: Boolean?,
    val isMultiSimSupported: Boolean?, val hasCarrierPrivileges: Boolean?, val defaultDataSubscription: Int?,
    val defaultVoiceSubscription: Int?, val dataSubscriptionId: Int?, val voiceSubscriptionId: Int?
) : JsonPart

/**
 * callState, dataActivity, dataState, isNetworkRoaming and networkType are non-null, so they are
 * always written unless an Int is Int.MAX_VALUE. voiceNetworkType may be missing.
 */
data class TelephonyState(
    val callState: Int, val dataActivity: Int, val dataState: Int, val isNetworkRoaming: Boolean,
    val networkOperator: String?, val simOperator: String?, val networkOperatorName: String?,
    val simOperatorName: String?, val networkType: Int, val voiceNetworkType: Int?
) : JsonPart

/**
 * Its keys are "mobile_data_enabled" and "preferred_network_mode". When both are null, the part is
 * {}.
 */
data class SimInfoHolder(val mobileDataEnabled: Boolean?, val preferredNetworkMode: Int?) : JsonPart

/**
 * Its keys are, for example, "is_world_phone" and "phone_type". Each is left out when the value is
 * null.
 */
data class PhoneCapabilities(
    val isVoiceCapable: Boolean?, val isSmsCapable: Boolean?, val isDataCapable: Boolean?,
    val isWorldPhone: Boolean?, val phoneType: Int?
) : JsonPart

/**
 * "centerFrequency0" becomes "center_frequency0", because a digit is never split off the letters
 * before it. "isFiveGhzSupported" becomes "is_five_ghz_supported". ipAddress is written as a plain
 * number, and a scanTimestamp of Long.MAX_VALUE is dropped.
 */
data class WifiResult(
    val ssid: String?, val rssi: Int?, val bssid: String?, val isHiddenSsid: Boolean?, val linkSpeed: Int?,
    val frequency: Int?, val macAddress: String?, val networkId: Int?, val ipAddress: Int?, val capabilities: String?,
    val channelWidth: Int?, val centerFrequency0: Int?, val centerFrequency1: Int?, val wifiStandard: Int?,
    val isFiveGhzSupported: Boolean?, val isPasspoint: Boolean?, val txLinkSpeed: Int?, val securityType: Int?,
    val operatorName: String?, val scanTimestamp: Long?, val isConnected: Boolean?
) : JsonPart

/**
 * Its keys are, for example, "downstream_bandwidth_kbps" and "owner_uid". A bandwidth of
 * Int.MAX_VALUE is treated like null.
 */
data class NetworkCapabilities(
    val downstreamBandwidthKbps: Int?, val upstreamBandwidthKbps: Int?, val signalStrength: Int?,
    val transportType: Int?, val capabilityCount: Int?, val ownerUid: Int?, val administratorCount: Int?
) : JsonPart

/**
 * All 29 fields are non-null Booleans, so every key is always present, for example "bluetooth_le",
 * "wifi_rtt" and "usb_host".
 */
data class SystemFeatures(
    val telephony: Boolean, val telephonyGsm: Boolean, val telephonyCdma: Boolean, val wifi: Boolean,
    val wifiDirect: Boolean, val wifiAware: Boolean, val wifiRtt: Boolean, val bluetooth: Boolean,
    val bluetoothLe: Boolean, val nfc: Boolean, val location: Boolean, val locationGps: Boolean,
    val locationNetwork: Boolean, val camera: Boolean, val microphone: Boolean, val accelerometer: Boolean,
    val barometer: Boolean, val compass: Boolean, val gyroscope: Boolean, val lightSensor: Boolean,
    val proximitySensor: Boolean, val stepCounter: Boolean, val stepDetector: Boolean, val usbHost: Boolean,
    val usbAccessory: Boolean, val touchscreen: Boolean, val fingerprint: Boolean, val watch: Boolean,
    val television: Boolean
) : JsonPart

/**
 * A cid or lac of Int.MAX_VALUE is left out just like null. asuLevel becomes "asu_level".
 */
data class GsmCell(
    val cid: Int?, val lac: Int?, val mcc: Int?, val mnc: Int?, val arfcn: Int?, val bsic: Int?,
    val asuLevel: Int?, val dbm: Int?, val level: Int?
) : JsonPart

/**
 * Its keys include "timing_advance" and "connection_status". Any of them left at Int.MAX_VALUE is
 * dropped.
 */
data class LteCell(
    val ci: Int?, val pci: Int?, val tac: Int?, val mnc: Int?, val mcc: Int?, val earfcn: Int?, val asuLevel: Int?,
    val dbm: Int?, val level: Int?, val rsrq: Int?, val rssnr: Int?, val timingAdvance: Int?, val connectionStatus: Int?
) : JsonPart

/**
 * cdmaDbm becomes "cdma_dbm" and basestationId becomes "basestation_id". The EVDO values have
 * their own keys, such as "evdo_snr".
 */
data class CdmaCell(
    val basestationId: Int?, val systemId: Int?, val networkId: Int?, val latitude: Int?, val longitude: Int?,
    val asuLevel: Int?, val cdmaDbm: Int?, val cdmaEcio: Int?, val cdmaLevel: Int?, val evdoDbm: Int?,
    val evdoEcio: Int?, val evdoLevel: Int?, val evdoSnr: Int?
) : JsonPart

/**
 * It shares GsmCell's key names for cid, lac, mcc, mnc and the signal values, and adds "psc" and
 * "uarfcn".
 */
data class WcdmaCell(
    val cid: Int?, val lac: Int?, val mcc: Int?, val mnc: Int?, val psc: Int?, val uarfcn: Int?, val asuLevel: Int?,
    val dbm: Int?, val level: Int?
) : JsonPart

/**
 * Its keys are "carrier_id", "carrier_name", "specific_carrier_id" and "specific_carrier_name".
 */
data class CarrierIdInfo(
    val carrierId: Int?, val carrierName: String?, val specificCarrierId: Int?, val specificCarrierName: String?
) : JsonPart

/** LTE values that SignalStrength has no public getter for. */
data class HiddenSignalStrength(val rsrp: Int?, val rsrq: Int?, val rssnr: Int?, val cqi: Int?) : JsonPart

/**
 * Its keys are "is_power_save_mode" and "is_device_idle_mode". When both are null, the part is {}.
 */
data class PowerState(val isPowerSaveMode: Boolean?, val isDeviceIdleMode: Boolean?) : JsonPart

/**
 * Its keys are "is_metered", "interface_name" and "mtu".
 */
data class ConnectivityInfo(val isMetered: Boolean?, val interfaceName: String?, val mtu: Int?) : JsonPart

/** The legacy GSM, CDMA and EVDO values of the latest SignalStrength. */
data class SignalStatus(
    val gsmBitErrorRate: Int?, val gsmSignalStrength: Int?, val cdmaDbm: Int?, val cdmaEcio: Int?,
    val evdoDbm: Int?, val evdoEcio: Int?, val evdoSnr: Int?
) : JsonPart

/** Traffic counted since boot, in bytes. */
data class DataUsage(val cellRxBytes: Long?, val wifiRxBytes: Long?, val cellTxBytes: Long?, val wifiTxBytes: Long?) :
    JsonPart
