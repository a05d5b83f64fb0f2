/*
 * Gives the results report accessors over the app's permissions, the enabled features, the
 * play-services version, device-id hashing and the app's build data. Each nested helper is built
 * once, when ReportSettings is constructed, and reads live state on every call. Permission or
 * config changes therefore show up without a rebuild.
 */
package app.sdk.holder

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import app.core.sdk.data.location.LocationManagerSource
import app.monitor.sdk.data.device.DeviceIdProvider
import app.monitor.storage.ConfigHolder
import app.monitor.storage.ConfigStore
import app.telephony.CellInfoReader
import com.google.android.gms.common.GoogleApiAvailability
import java.security.MessageDigest
import java.util.zip.CRC32

/**
 * What the results report reads for its installation part: the app's permissions and build, the
 * SDK's features and client, the device's telephony, id and last location.
 */
class ReportSettings(
    context: Context,
    val cellInfoReader: CellInfoReader,
    val appInfoHolder: ConfigHolder,
    val deviceIdProvider: DeviceIdProvider,
    val locationHolder: LocationManagerSource,
    configStore: ConfigStore,
    logger: SdkLogger
) {
    val permissions = Permissions(context, cellInfoReader.deviceInfo)
    /**
     * An alias: both names point at the same object.
     */
    val permissionHolder = permissions
    val features = Features(configStore, cellInfoReader)
    val playServicesInfo = PlayServicesInfo()
    val digestHelper = DigestHelper(logger)
    val deviceContext = DeviceContext(context)

    /** The app's runtime permissions: null where the platform has no such permission. */
    class Permissions(private val context: Context, val deviceInfo: DeviceInfo) {
        // Returns itself, so a caller asking for a checker gets this same object.
        val permissionChecker: Permissions get() = this

        // Each call asks the system again through Context.checkSelfPermission.
        private fun granted(permission: String) = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

        fun readPhoneState(): Boolean = granted(Manifest.permission.READ_PHONE_STATE)
        fun hasReadPhoneStatePermission(): Boolean = readPhoneState()
        fun fineLocation(): Boolean = granted(Manifest.permission.ACCESS_FINE_LOCATION)
        fun coarseLocation(): Boolean = granted(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Returns null below API 29, so a caller can tell a permission that does not exist from
        // one that was denied.
        fun backgroundLocation(): Boolean? =
            if (deviceInfo.isAtLeastQ()) granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION) else null
    }

    /** Which measurements the back config's tasks run, and the cell the device is registered on. */
    class Features(private val configStore: ConfigStore, private val cellInfoReader: CellInfoReader) {
        /** "core": a task runs the CORE job; "speeds" and "speeds_wifi": a task runs the speed test. */
        fun isEnabled(feature: String): Boolean {
            // Any name other than "core" selects the two speed-test jobs, so an unknown feature
            // name is treated like "speeds".
            val jobs = if (feature == "core") listOf("CORE") else listOf("DOWNLOAD_SPEED", "UPLOAD_SPEED")
            // True if any task in the stored default config lists one of those jobs; with no
            // config, bundle or job list the answer is false.
            return configStore.defaultConfig?.bundle?.jobConfigs.orEmpty().any { task -> task.jobs.any { it in jobs } }
        }

        fun latestCellInfo(): Cell? {
            val cells = cellInfoReader.getCellInfoList()
            // Prefers the LTE cell id, then WCDMA, then GSM, and gives null when none of them
            // yields an id.
            return (cellInfoReader.getLteCellIdentity(cells)?.ci ?: cellInfoReader.getWcdmaCellIdentity(cells)?.cid
                ?: cellInfoReader.getGsmCellIdentity(cells)?.cid)?.let(::Cell)
        }

        class Cell(val cellId: Int)
    }

    /** The play-services client version the app is built with. */
    class PlayServicesInfo {
        /**
         * A constant of the linked client library, not a query of the installed services.
         */
        val version: Int = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE
    }

    /** Digests the device id (SHA-256); without that algorithm the fallback hasher's CRC-32 stands in. */
    class DigestHelper(val logger: SdkLogger) {
        /**
         * Points at itself, like permissionChecker.
         */
        val fallbackHasher = this

        fun createDigest(): MessageDigest = MessageDigest.getInstance("SHA-256")

        /**
         * Computes CRC-32 over the salt's UTF-8 bytes and then the data, printed as unpadded
         * lowercase hex; a checksum of 255 reads "ff".
         */
        fun hash(salt: String, bytes: ByteArray): String =
            CRC32().apply { update(salt.toByteArray()); update(bytes) }.value.toString(16)
    }

    /** The app's context, version code and target SDK. */
    class DeviceContext(val context: Context) {
        fun appVersionCode(): Long = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
        fun targetSdkVersion(): Int = context.applicationInfo.targetSdkVersion
    }
}
