package app.sdk.model

/**
 * The installation a results report comes from: the device, the app, its permissions (null:
 * unknown), the SDK's features and the network and place the device is in.
 */
data class DeviceInfo(
    val model: String,
    val manufacturer: String,
    val manufacturerCode: String?,
    val tosAppVersionCode: String,
    val phoneType: String,
    val tosNetworkId: String?,
    val tosNetworkIdSim: String?,
    val tosTime: String,
    val clientCode: String,
    val deviceId: String?,
    val deviceIdTime: String?,
    val serial: String,
    val typeAllocationCode: String?,
    val cellInfoId: String,
    val packageName: String,
    val targetSdk: String,
    val readPhoneStatePermission: Boolean?,
    val fineLocationPermission: Boolean?,
    val coarseLocationPermission: Boolean?,
    val backgroundLocationPermission: Boolean?,
    val isCoreEnabled: Boolean,
    val isSpeedCellEnabled: Boolean,
    val isSpeedWifiEnabled: Boolean,
    val googlePlayServicesVersion: Int,
    val sbNetworkId: String?,
    val latitude: Double?,
    val longitude: Double?,
    val networkName: String?,
    val networkNameSim: String?,
    val phoneCount: Int?
)
