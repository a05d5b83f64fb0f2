/*
 * Flattens a DeviceInfo into a JSONObject with upper-case keys, which InstallationReportEncoder
 * uses as its "installation" block. Required fields are always written. Nullable fields are
 * written only when present. Permission flags go through toStatusCode, and feature flags become 1
 * or 0, so a missing key means the value was unknown rather than false.
 */
package app.report.serializers

import app.sdk.model.DeviceInfo
import org.json.JSONObject
import app.sdk.core.domain.mapper.ResultConverter

class DeviceInfoJsonEncoder : ResultConverter<DeviceInfo, JSONObject> {

    override fun encode(o: DeviceInfo): JSONObject {
        return JSONObject().apply {
            put("MODEL", o.model)
            put("MANUFACTURER", o.manufacturer)
            put("TOS_APP_VERSION_CODE", o.tosAppVersionCode)
            put("PHONE_TYPE", o.phoneType)
            put("TOS_TIME", o.tosTime)
            put("CLIENT_CODE", o.clientCode)
            put("DEVICE_ID", o.deviceId)
            put("DEVICE_ID_TIME", o.deviceIdTime)
            put("SERIAL", o.serial)
            put("PACKAGE_NAME", o.packageName)
            put("ANDROID_TARGET_SDK", o.targetSdk)

            // Each nullable field is added only when it is non-null, so the key is absent rather
            // than holding a JSON null.
            o.manufacturerCode?.let {
                put("MANUFACTURER_CODE", it)
            }
            o.tosNetworkId?.let {
                put("TOS_NETWORK_ID", it)
            }
            o.tosNetworkIdSim?.let {
                put("TOS_NETWORK_ID_SIM", it)
            }
            o.typeAllocationCode?.let {
                put("TYPE_ALLOCATION_CODE", it)
            }
            // Permission keys follow toStatusCode: granted becomes 0, denied becomes -1, and an
            // unknown state leaves the key out entirely.
            o.readPhoneStatePermission.toStatusCode()?.let {
                put("PM_READ_PHONE_STATE", it)
            }
            o.fineLocationPermission.toStatusCode()?.let {
                put("PM_ACCESS_FINE_LOCATION", it)
            }
            o.coarseLocationPermission.toStatusCode()?.let {
                put("PM_ACCESS_COARSE_LOCATION", it)
            }
            o.backgroundLocationPermission.toStatusCode()?.let {
                put("PM_ACCESS_BACKGROUND_LOCATION", it)
            }

            // Booleans are sent as integers; for example, isCoreEnabled true gives
            // "IS_CORE_ENABLED": 1.
            put("IS_CORE_ENABLED", if (o.isCoreEnabled) 1 else 0)
            put("IS_SPEED_CELL_ENABLED", if (o.isSpeedCellEnabled) 1 else 0)
            put("IS_SPEED_WIFI_ENABLED", if (o.isSpeedWifiEnabled) 1 else 0)
            put("TOS_GOOGLE_PLAY_SERVICES_VERSION", o.googlePlayServicesVersion)

            o.sbNetworkId?.let {
                put("TOS_SB_NETWORK_ID", it)
            }
            o.networkName?.let {
                put("TOS_NETWORK_NAME", it)
            }
            o.networkNameSim?.let {
                put("TOS_NETWORK_NAME_SIM", it)
            }
            o.latitude?.let {
                put("TOS_LATITUDE", it)
            }
            o.longitude?.let {
                put("TOS_LONGITUDE", it)
            }

            // Unlike the optional keys above, PHONE_COUNT is always present, with -1 standing for
            // an unknown count.
            put("PHONE_COUNT", o.phoneCount ?: -1)
        }
    }

    /**
     * Maps a tri-state permission result to a status code and keeps null as null, so callers can
     * skip the key.
     */
    fun Boolean?.toStatusCode(): Int? = when (this) {
        true -> 0
        false -> -1
        else -> null
    }

}
