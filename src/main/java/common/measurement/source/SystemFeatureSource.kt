/*
 * Answers, one feature per method, whether the device declares a given PackageManager system
 * feature; every call queries PackageManager again and nothing is cached. A method returns true
 * only when the feature is declared, so a device that lacks it, or a platform too old to know the
 * feature name, answers false.
 */
package common.measurement.source

import android.content.pm.PackageManager

/** The system features the device declares (PackageManager.FEATURE_*). */
class SystemFeatureSource(private val packageManager: PackageManager) {
    private fun has(feature: String): Boolean = packageManager.hasSystemFeature(feature)

    fun hasTelephony() = has(PackageManager.FEATURE_TELEPHONY)
    /**
     * GSM and CDMA are separate features, so a phone may declare either, both, or only plain
     * telephony.
     */
    fun hasTelephonyGsm() = has(PackageManager.FEATURE_TELEPHONY_GSM)
    fun hasTelephonyCdma() = has(PackageManager.FEATURE_TELEPHONY_CDMA)
    fun hasWifi() = has(PackageManager.FEATURE_WIFI)
    fun hasWifiDirect() = has(PackageManager.FEATURE_WIFI_DIRECT)
    fun hasWifiAware() = has(PackageManager.FEATURE_WIFI_AWARE)
    fun hasWifiRtt() = has(PackageManager.FEATURE_WIFI_RTT)
    fun hasBluetooth() = has(PackageManager.FEATURE_BLUETOOTH)
    fun hasBluetoothLe() = has(PackageManager.FEATURE_BLUETOOTH_LE)
    fun hasNfc() = has(PackageManager.FEATURE_NFC)
    fun hasLocation() = has(PackageManager.FEATURE_LOCATION)
    fun hasLocationGps() = has(PackageManager.FEATURE_LOCATION_GPS)
    fun hasLocationNetwork() = has(PackageManager.FEATURE_LOCATION_NETWORK)
    /**
     * FEATURE_CAMERA_ANY counts any camera, whether front, back or external.
     */
    fun hasCamera() = has(PackageManager.FEATURE_CAMERA_ANY)
    fun hasMicrophone() = has(PackageManager.FEATURE_MICROPHONE)
    fun hasAccelerometer() = has(PackageManager.FEATURE_SENSOR_ACCELEROMETER)
    fun hasBarometer() = has(PackageManager.FEATURE_SENSOR_BAROMETER)
    fun hasCompass() = has(PackageManager.FEATURE_SENSOR_COMPASS)
    fun hasGyroscope() = has(PackageManager.FEATURE_SENSOR_GYROSCOPE)
    fun hasLightSensor() = has(PackageManager.FEATURE_SENSOR_LIGHT)
    fun hasProximitySensor() = has(PackageManager.FEATURE_SENSOR_PROXIMITY)
    fun hasStepCounter() = has(PackageManager.FEATURE_SENSOR_STEP_COUNTER)
    fun hasStepDetector() = has(PackageManager.FEATURE_SENSOR_STEP_DETECTOR)
    fun hasUsbHost() = has(PackageManager.FEATURE_USB_HOST)
    fun hasUsbAccessory() = has(PackageManager.FEATURE_USB_ACCESSORY)
    fun hasTouchscreen() = has(PackageManager.FEATURE_TOUCHSCREEN)
    fun hasFingerprint() = has(PackageManager.FEATURE_FINGERPRINT)
    fun hasWatch() = has(PackageManager.FEATURE_WATCH)
    /**
     * Television is detected through FEATURE_LEANBACK, the feature for TV-style interfaces.
     */
    fun hasTelevision() = has(PackageManager.FEATURE_LEANBACK)
}
