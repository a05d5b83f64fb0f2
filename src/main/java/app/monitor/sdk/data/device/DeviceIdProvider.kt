/*
 * Reads and writes one SdkSettings string under "device_id_time".
 */
package app.monitor.sdk.data.device

import app.sdk.holder.SdkSettings

/**
 * Keeps the device id time that the app hands the SDK.
 */
class DeviceIdProvider(private val settings: SdkSettings) {
    /**
     * Returns null when nothing has been stored.
     */
    fun getDeviceIdTime(): String? = settings.getString(KEY, null)

    fun save(deviceIdTime: String?) = settings.store(KEY, deviceIdTime)

    private companion object {
        const val KEY = "device_id_time"
    }
}
