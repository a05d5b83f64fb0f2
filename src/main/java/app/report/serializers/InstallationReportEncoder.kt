/*
 * Builds the upload payload as one JSON string with an "installation" object for the device and
 * app, and a "reports" array of job results. buildInstallation gathers values from ReportSettings
 * and the Build constants into a DeviceInfo and hands it to deviceInfoConverter. addReports sends
 * each JobResult to the converter matching its runtime type, merges results that share a job id,
 * and writes one key-sorted JSONObject per id. encode runs the installation step first, then the
 * reports step.
 */
package app.report.serializers

import android.os.Build
import app.jobs.CellData
import app.jobs.LocationData
import app.jobs.result.UdpTestResult
import app.jobs.SensorData
import app.sdk.core.measurement.job.result.SignalData
import app.jobs.result.CoreSnapshot
import app.jobs.SpeedResultData
import app.jobs.SummaryData
import app.jobs.WifiData
import app.sdk.holder.ReportSettings
import app.sdk.model.DeviceInfo
import com.raltatia.sdk.common.crash.LogLevel
import org.json.JSONArray
import org.json.JSONObject
import app.sdk.core.domain.mapper.ResultConverter
import app.sdk.job.JobResult
import java.security.NoSuchAlgorithmException
import java.util.SortedMap

class InstallationReportEncoder(
    val summaryConverter: ResultConverter<SummaryData, Map<String, Any>>,
    val cellConverter: ResultConverter<CellData, Map<String, Any>>,
    val signalConverter: ResultConverter<SignalData, Map<String, Any>>,
    val locationConverter: ResultConverter<LocationData, Map<String, Any>>,
    val wifiConverter: ResultConverter<WifiData.WifiRecord, Map<String, Any>>,
    val coreConverter: ResultConverter<CoreSnapshot, Map<String, Any>>,
    val speedResultConverter: ResultConverter<SpeedResultData, Map<String, Any>>,
    val udpConverter: ResultConverter<UdpTestResult, Map<String, Any>>,
    val sensorConverter: ResultConverter<SensorData, Map<String, Any>>,
    val deviceInfoConverter: ResultConverter<DeviceInfo, JSONObject>,

    val settings: ReportSettings
) : ResultConverter<List<JobResult>, String> {

    /**
     * Any exception is swallowed, and the string holds only what was put before the failure: "{}"
     * if buildInstallation throws, or only "installation" if addReports throws.
     */
    override fun encode(o: List<JobResult>): String {
        val reportJson = JSONObject()
        try {
            reportJson.put("installation", buildInstallation())
            reportJson.put("reports", JSONArray().also {
                addReports(it, o)
            })
        } catch (e: Exception) {
        }
        return reportJson.toString()
    }

    fun buildInstallation(): JSONObject {
        val hasPhonePermission = settings.permissions.readPhoneState()
        val hasFineLocationPermission = settings.permissions.fineLocation()
        val hasCoarseLocationPermission = settings.permissions.coarseLocation()
        val hasBackgroundLocationPermission = settings.permissions.backgroundLocation()
        val isCoreEnabled = settings.features.isEnabled("core")
        val enableSpeedCell = settings.features.isEnabled("speeds")
        val enableSpeedWifi = settings.features.isEnabled("speeds_wifi")

        val sbNetworkId = settings.cellInfoReader.subscription.networkId()

        val googlePlayServicesVersion = settings.playServicesInfo.version

        // The device id is hashed before it is reported; a null id leaves deviceId null.
        val hashedDeviceId = settings.cellInfoReader.getDeviceId()?.let {
            val byteArray = it.toByteArray()
            try {
                val digest = settings.digestHelper.createDigest()
                digest.update(byteArray)
                val output = digest.digest()
                StringBuilder().run {
                    for (byte in output) {
                        // Masking with 0xFF maps a signed byte into 0..255 before hex formatting;
                        // for example, byte -1 becomes "ff" instead of "ffffffff".
                        append(Integer.toHexString(byte.toInt() and 0xFF))
                    }
                    toString()
                }
            } catch (e: NoSuchAlgorithmException) {
                settings.digestHelper.logger.log(
                    LogLevel.IMPORTANT,
                    "NoSuchAlgorithmException : $e"
                )
                settings.digestHelper.fallbackHasher.hash("", byteArray)
            }
        }

        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        // On the isAtLeastQ branch the value comes from the TelephonyManager (null when there is
        // none). Otherwise it is cut from the raw, unhashed device id: "123456789012345" gives
        // "12345678", and ids shorter than 8 characters are kept whole.
        val typeAllocationCode = settings.cellInfoReader.run {
            if (deviceInfo.isAtLeastQ()) {
                telephonyHolder.telephonyManager?.typeAllocationCode
            } else {
                getDeviceId()?.let { if (it.length >= 8) it.substring(0, 8) else it }
            }
        }

        // Read only on the isAtLeastQ branch; on older platforms it stays null, and the encoder
        // leaves the key out.
        val manufacturerCode = settings.cellInfoReader.run {
            if (deviceInfo.isAtLeastQ()) {
                telephonyHolder.telephonyManager?.manufacturerCode
            } else {
                null
            }
        }

        val versionCode = settings.deviceContext.appVersionCode().toString()
        val phoneType = settings.cellInfoReader.getPhoneTypeName()
        val networkOperator = settings.cellInfoReader.getNetworkOperator()
        val simOperator = settings.cellInfoReader.getSimOperator()
        val tosTime = System.currentTimeMillis().toString()

        val clientCode = settings.appInfoHolder.configuration?.code.orEmpty()
        val deviceIdTime = settings.deviceIdProvider.getDeviceIdTime()

        // On the isAtLeastQ branch the serial is always "unknown". On the isAtLeastO branch
        // Build.getSerial() is called only when the permission check returns exactly true, and
        // false or null also give "unknown". Below that the deprecated Build.SERIAL is used.
        val serial = if (settings.permissionHolder.deviceInfo.isAtLeastQ()) {
            "unknown"
        } else if (settings.permissionHolder.deviceInfo.isAtLeastO()) {
            if (settings.permissionHolder.permissionChecker.hasReadPhoneStatePermission() == true) {
                Build.getSerial()
            } else {
                "unknown"
            }
        } else {
            @Suppress("DEPRECATION")
            Build.SERIAL
        }

        val lastCellInfo = settings.features.latestCellInfo()
        val cellInfoId = lastCellInfo?.cellId.toString()
        val packageName = settings.deviceContext.context.packageName
        val targetSdk = settings.deviceContext.targetSdkVersion().toString()

        val lastLocation = settings.locationHolder.getLastLocation()

        val networkOperatorName = settings.cellInfoReader.telephonyHolder.telephonyManager?.networkOperatorName
        val simOperatorName = settings.cellInfoReader.telephonyHolder.telephonyManager?.simOperatorName

        // Both a missing TelephonyManager and a platform below the isAtLeastM branch end up as -1.
        val phoneCount = if (settings.cellInfoReader.deviceInfo.isAtLeastM()) {
            settings.cellInfoReader.telephonyHolder.telephonyManager?.phoneCount
        } else {
            null
        } ?: -1

        val deviceInfo = DeviceInfo(
            model = model,
            manufacturer = manufacturer,
            manufacturerCode = manufacturerCode,
            tosAppVersionCode = versionCode,
            phoneType = phoneType,
            tosNetworkId = networkOperator,
            tosNetworkIdSim = simOperator,
            tosTime = tosTime,
            clientCode = clientCode,

            deviceId = hashedDeviceId,
            deviceIdTime = deviceIdTime,
            serial = serial,
            typeAllocationCode = typeAllocationCode,
            cellInfoId = cellInfoId,
            packageName = packageName,
            targetSdk = targetSdk,

            readPhoneStatePermission = hasPhonePermission,
            fineLocationPermission = hasFineLocationPermission,
            coarseLocationPermission = hasCoarseLocationPermission,
            backgroundLocationPermission = hasBackgroundLocationPermission,

            isCoreEnabled = isCoreEnabled,
            isSpeedCellEnabled = enableSpeedCell,
            isSpeedWifiEnabled = enableSpeedWifi,
            googlePlayServicesVersion = googlePlayServicesVersion,

            sbNetworkId = sbNetworkId,
            latitude = lastLocation?.latitude,
            longitude = lastLocation?.longitude,
            networkName = networkOperatorName,
            networkNameSim = simOperatorName,
            phoneCount = phoneCount
        )

        return deviceInfoConverter.encode(deviceInfo)
    }

    /**
     * Fills the given array in place. The first loop merges results by jobId, and the second
     * writes each merged map with its keys in sorted order.
     */
    fun addReports(array: JSONArray, jobResults: List<JobResult>) {
        val eventsById = HashMap<Long, HashMap<String, Any>>()

        for (jobResult in jobResults) {
            // The map starts as a copy of what earlier results with the same jobId produced, so
            // later converters add keys and overwrite duplicates; a SummaryData and a CellData
            // with id 7 become one event.
            val json = eventsById[jobResult.jobId()]
            val map = HashMap<String, Any>().apply {
                json?.run(::putAll)
            }

            // Dispatch is by runtime type in this order; a type matching no branch adds no fields
            // and leaves only NAME.
            when (jobResult) {
                is SummaryData -> summaryConverter.encode(jobResult)
                is CoreSnapshot -> coreConverter.encode(jobResult)
                is SpeedResultData -> speedResultConverter.encode(jobResult)
                is UdpTestResult -> udpConverter.encode(jobResult)
                is LocationData -> locationConverter.encode(jobResult)
                is CellData -> cellConverter.encode(jobResult)
                is SignalData -> signalConverter.encode(jobResult)
                is WifiData.WifiRecord -> wifiConverter.encode(jobResult)
                is SensorData -> sensorConverter.encode(jobResult)
                else -> null
            }?.run(map::putAll)

            // NAME is overwritten on every pass, so a merged event carries the job name of the
            // last result with that id.
            map["NAME"] = jobResult.jobName()
            eventsById[jobResult.jobId()] = map
        }

        // Events come out in the HashMap's iteration order of ids, not in input order or ascending
        // id.
        for (key in eventsById.keys) {
            val singleEventMap: MutableMap<String, Any> = eventsById[key]!!
            val sortedList: List<String> = singleEventMap.keys.toList().sorted()
            val sortedMap: SortedMap<String, Any> = sortedMapOf()
            for (k in sortedList) {
                // The SortedMap keeps keys in natural String order, so each event's fields are
                // inserted alphabetically.
                singleEventMap[k]?.let { sortedMap.put(k, it) }
            }
            array.put(JSONObject(sortedMap.toMap()))
        }
    }
}
