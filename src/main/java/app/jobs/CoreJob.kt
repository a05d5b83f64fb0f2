/*
 * Gathers one point-in-time record of device, SIM, cellular, Wi-Fi, display, power and data-usage
 * state and hands it to the job listener. execute() first delegates to BaseJob, then calls
 * collect(). collect() reads every injected source in a fixed sequence, groups the values into
 * small result objects and passes forty values by position to the CoreSnapshot constructor. The
 * snapshot is kept in coreResult and reported twice, once as progress and once as completion, with
 * the job marked FINISHED in between. Many reads are gated on an API level and fall back to null
 * or a sentinel such as -1 when the platform or source has no value, and the extractor holder is
 * run, read and then cleared within each collection.
 */
package app.jobs

import android.os.Build
import android.provider.Settings
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager

import com.raltatia.sdk.common.crash.LogLevel
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.data.measurements.datausagereading.DataDirection
import com.raltatia.sdk.data.measurements.datausagereading.DataInterface
import com.raltatia.sdk.data.measurements.datausagereading.DataUnit
import com.raltatia.sdk.domain.job.JobState

import app.jobs.result.BatteryInfo
import app.jobs.result.CarrierIdInfo
import app.jobs.result.CdmaCell
import app.jobs.result.ConnectivityInfo
import app.jobs.result.DataUsage
import app.jobs.result.GsmCell
import app.jobs.result.HiddenSignalStrength
import app.jobs.result.LocationSnapshot
import app.jobs.result.LteCell
import app.jobs.result.NetworkCapabilities
import app.jobs.result.PhoneCapabilities
import app.jobs.result.PowerState
import app.jobs.result.ServiceStateInfo
import app.jobs.result.SignalStatus
import app.jobs.result.SimInfoHolder
import app.jobs.result.SimState
import app.jobs.result.CoreSnapshot
import app.jobs.result.SystemFeatures
import app.jobs.result.TelephonyState
import app.jobs.result.WcdmaCell
import app.jobs.result.WifiResult
import app.reflection.ReflectionUtils
import app.core.sdk.data.telephony.LteSignalFieldNames
import app.core.sdk.data.telephony.TelephonyNetworkChecker
import config.holder.ConfigHolder
import app.datausage.sysfs.DataUsageReader
import app.telephony.CellInfoReader
import common.Clock
import app.sdk.holder.DeviceInfo
import common.SettingsReaderHolder
import common.measurement.CdmaCellInfoJson
import common.measurement.CellInfoJson
import common.measurement.GsmCellInfoJson
import common.measurement.LteCellInfoJson
import common.measurement.NrCellInfoJson
import common.measurement.TdscdmaCellInfoJson
import common.measurement.WcdmaCellInfoJson
import common.measurement.source.ConnectivitySource
import common.measurement.source.DisplaySource
import common.measurement.source.Extractor
import common.measurement.source.NetworkCapabilitiesSource
import common.measurement.source.PowerSource
import common.measurement.source.SystemFeatureSource
import common.measurement.source.WifiSource
import common.measurement.source.phone.PhoneCapabilitySource
import domain.battery.BatteryRepository
import app.sdk.job.BaseJob
import app.sdk.job.JobConfig
import domain.repository.ConfigRepository
import app.core.sdk.domain.repository.LocationProvider
import app.core.sdk.domain.repository.LocationStateProvider
import app.monitor.storage.ConnectionInfo
import domain.sim.SimRepository

import java.util.Arrays

import org.json.JSONArray

/**
 * Main data-collection job.
 *
 * Takes a snapshot of the telephony, device and network sources and bundles the
 * results into a [CoreSnapshot] object.
 */
class CoreJob(
    val deviceInfo: DeviceInfo,
    val deviceSdk: DeviceInfo,
    val clock: Clock,
    val configRepository: ConfigRepository,
    val locationRepository: LocationProvider,
    val networkTypeRepository: ConnectionInfo,
    val simRepository: SimRepository,
    val telephony: CellInfoReader,
    val batteryRepository: BatteryRepository,
    val settingsReader: SettingsReaderHolder,
    val sdkKey: String,
    val sequence: Int,
    val phoneCapabilitySource: PhoneCapabilitySource,
    val extractorsHolder: ExtractorsHolder,
    val wifiSource: WifiSource,
    val networkCapabilitiesSource: NetworkCapabilitiesSource,
    val timeProvider: Clock,
    val systemFeatureSource: SystemFeatureSource,
    val displaySource: DisplaySource,
    val locationSettingsRepository: LocationStateProvider,
    val reflector: TelephonyNetworkChecker,
    val powerSource: PowerSource,
    val connectivitySource: ConnectivitySource,
    val signalStrengthRepository: ConfigHolder,
    val dataUsage: DataUsageReader,
    jobConfig: JobConfig
) : BaseJob(jobConfig) {

    /**
     * Set only inside execute(). Reading it before the first execute() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var coreResult: CoreSnapshot

    /**
     * This is the enum constant's name, "CORE". Both listener callbacks and name report it.
     */
    val jobName: String = JobType.CORE.name

    /**
     * Runs one collection on the calling thread. If collect() throws an exception that it does not
     * catch itself, the exception leaves execute() before either listener call and before state
     * becomes FINISHED, so coreResult keeps its previous value, or stays uninitialized on a first
     * run.
     */
    override fun execute(startTime: Long, id: String, netLabel: String?, isFG: Boolean) {
        // BaseJob receives the same four arguments before any source is read; isFG is used only by
        // this call within the method.
        super.execute(startTime, id, netLabel, isFG)
        // collect() runs only after super.execute(), and its result is stored in coreResult
        // before either listener call. The startTime argument becomes the task id, while the record's
        // timestamp is a fresh wall-clock reading, so the two can differ.
        coreResult = collect(startTime, id, System.currentTimeMillis())
        // onJobProgress fires while state is not yet FINISHED. onJobCompleted fires only after
        // startTime, jobId and state are updated, so a listener that checks the state sees different
        // values in the two callbacks.
        jobListener?.onJobProgress(jobName, coreResult)
        this.startTime = startTime
        jobId = id
        // A second execute() call reassigns coreResult and fires both callbacks again, because a
        // lateinit var can be reassigned and nothing here checks the current state before
        // collecting.
        state = JobState.FINISHED
        jobListener?.onJobCompleted(jobName, coreResult)
    }

    override val name: String get() = jobName

    /**
     * Builds the legacy GSM, CDMA and EVDO signal values from the SignalStrength held by the
     * listener inside signalStrengthRepository. When that SignalStrength is null, all seven fields
     * are null; otherwise each value is passed through unchanged.
     */
    fun getSignalStrengths(): SignalStatus =
        SignalStatus(
            signalStrengthRepository.listener.signalStrength?.gsmBitErrorRate,
            signalStrengthRepository.listener.signalStrength?.gsmSignalStrength,
            signalStrengthRepository.listener.signalStrength?.cdmaDbm,
            signalStrengthRepository.listener.signalStrength?.cdmaEcio,
            signalStrengthRepository.listener.signalStrength?.evdoDbm,
            signalStrengthRepository.listener.signalStrength?.evdoEcio,
            signalStrengthRepository.listener.signalStrength?.evdoSnr
        )

    /**
     * Reads every source at call time and returns a new CoreSnapshot without touching coreResult
     * or the listener, so a direct call yields a record that is never reported. taskId, task and
     * timestamp are passed into the snapshot unchanged. Only SettingNotFoundException for the
     * preferred network mode and SecurityException for the data state are caught here; any other
     * exception thrown by a source ends the call.
     */
    fun collect(taskId: Long, task: String, timestamp: Long): CoreSnapshot {
        val id = jobId()
        val endpoint = networkLabel()
        val name = jobName
        val deviceId = deviceInfo.id.toString()
        // deviceId is the string form of deviceInfo.id. clockText and clockValue come from two
        // separate clock.now() calls, so they are two readings and are not guaranteed to be equal.
        val clockText = clock.now().toString()
        val release = Build.VERSION.RELEASE
        val clockValue = clock.now()
        val key = sdkKey
        val seq = sequence
        // currentConfig() is consulted once per field. With no config, the four fields become -1,
        // -1, "" and "". A config with id 7 and version 3 gives configId 7 and configVersion 3.
        val configId = configRepository.currentConfig()?.id ?: -1
        val configVersion = configRepository.currentConfig()?.version ?: -1
        val configName = configRepository.currentConfig()?.name ?: ""
        val configChecksum = configRepository.currentConfig()?.checksum ?: ""
        // networkType is taken as-is from the connection info holder, with no API gate or
        // fallback.
        val networkType = networkTypeRepository.networkType

        // null marks an SDK where supportsMobileDataSetting() is false, and it stays distinct from
        // false. Otherwise the global "mobile_data" value is read with default 0: 1 gives true,
        // while 0, a missing key or any other number such as 2 gives false.
        val mobileDataEnabled: Boolean? = if (settingsReader.deviceSdk.supportsMobileDataSetting()) {
            Settings.Global.getInt(settingsReader.resolver, "mobile_data", 0) == 1
        } else {
            null
        }
        // The two-argument getInt throws SettingNotFoundException when the key is absent, and that
        // exception maps to null. From API 17 the key is read from Settings.Global; on older SDKs
        // it is read from Settings.Secure.
        val preferredNetworkMode: Int? = try {
            if (settingsReader.deviceSdk.isApi17OrAbove())
                Settings.Global.getInt(settingsReader.resolver, "preferred_network_mode")
            else
                Settings.Secure.getInt(settingsReader.resolver, "preferred_network_mode")
        } catch (e: Settings.SettingNotFoundException) {
            null
        }
        val simInfo = SimInfoHolder(mobileDataEnabled, preferredNetworkMode)

        // With no cached ServiceState, manual selection reads false, the state code -1 and both
        // operator fields null. Roaming comes from isNetworkRoaming() and does not depend on the
        // cached ServiceState.
        val isManualSelection = telephony.serviceStateHolder.serviceState?.isManualSelection ?: false
        val operatorAlphaLong = telephony.serviceStateHolder.serviceState?.operatorAlphaLong
        val operatorNumeric = telephony.serviceStateHolder.serviceState?.operatorNumeric
        val isRoaming = telephony.isNetworkRoaming()
        val serviceStateCode = telephony.serviceStateHolder.serviceState?.state ?: -1
        // The pattern's first match in the service state text tells whether the flag reads "true".
        val serviceStateFlag: Boolean? = if (telephony.getServiceStateText() != null) {
            // Only the first match of carrierAggregationPattern is checked. The flag is null when the
            // text is absent or the pattern does not match, true when the matched text contains
            // "true", and false otherwise.
            val matcher = telephony.carrierAggregationPattern.matcher(telephony.getServiceStateText().toString())
            if (matcher.find()) matcher.group().contains("true") else null
        } else {
            null
        }
        val serviceStateText = telephony.getServiceStateText()
        // From API 28, the bandwidth array becomes text through Arrays.toString, so [20000, 10000]
        // becomes "[20000, 10000]" and an empty array becomes "[]". Below API 28, or with no
        // ServiceState, the field is null.
        val cellBandwidths = if (telephony.deviceInfo.isApi28OrAbove()) {
            telephony.serviceStateHolder.serviceState?.let { Arrays.toString(it.cellBandwidths) }
        } else {
            null
        }
        // The eight values are positional and must stay in ServiceStateInfo's constructor order.
        val serviceStateInfo = ServiceStateInfo(
            isManualSelection, operatorAlphaLong, operatorNumeric, isRoaming,
            serviceStateCode, serviceStateFlag, serviceStateText, cellBandwidths
        )

        val batteryLevel = batteryRepository.level()
        val batteryStatus = batteryRepository.status()
        val batteryHealth = batteryRepository.health()
        val batteryTemperature = batteryRepository.temperature()
        // The constructor takes health before status, the reverse of the order in which they are
        // read above. Because arguments are positional, swapping them here would exchange the two
        // fields in the record.
        val batteryInfo = BatteryInfo(batteryLevel, batteryHealth, batteryStatus, batteryTemperature)

        // The clock itself is passed rather than a reading, together with the last known location
        // and the location settings; neither value is checked for null here.
        val locationSnapshot = LocationSnapshot(
            timeProvider,
            locationRepository.lastLocation,
            locationSettingsRepository.settings
        )

        // Thirteen SIM values are read with one call each and passed by position, so the order
        // here must follow SimState's constructor.
        val simState = SimState(
            simRepository.simStateCode(), simRepository.simOperatorCode(), simRepository.simSlotCount(),
            simRepository.simCountryIso(), simRepository.subscriptionCount(), simRepository.isDataRoamingEnabled(),
            simRepository.isEsim(), simRepository.isMultiSimSupported(), simRepository.hasCarrierPrivileges(),
            simRepository.defaultDataSubscription(), simRepository.defaultVoiceSubscription(),
            simRepository.dataSubscriptionId(), simRepository.voiceSubscriptionId()
        )

        // With no TelephonyManager, callState and dataActivity fall back to CALL_STATE_IDLE and
        // DATA_ACTIVITY_NONE. dataState uses -1 both when the manager is
        // missing and when reading it throws SecurityException, and only the exception case is
        // logged.
        val callState = telephony.telephonyHolder.telephonyManager?.callState ?: TelephonyManager.CALL_STATE_IDLE
        val dataActivity = telephony.telephonyHolder.telephonyManager?.dataActivity ?: TelephonyManager.DATA_ACTIVITY_NONE
        val dataState = try {
            telephony.telephonyHolder.telephonyManager?.dataState ?: -1
        } catch (exception: SecurityException) {
            telephony.logger.report(LogLevel.IMPORTANT, exception.toString())
            -1
        }
        // Operator codes, network type and roaming come from CellInfoReader helpers. The operator
        // names come straight from TelephonyManager and are null when there is no manager.
        val telephonyState = TelephonyState(
            callState,
            dataActivity,
            dataState,
            telephony.isNetworkRoaming(),
            telephony.getNetworkOperator(),
            telephony.getSimOperator(),
            telephony.telephonyHolder.telephonyManager?.networkOperatorName,
            telephony.telephonyHolder.telephonyManager?.simOperatorName,
            telephony.getNetworkType(),
            if (telephony.permissions.isPhoneStateGranted() != false && telephony.deviceInfo.isApi24OrAbove()) {
                // Read only from API 24 and when isPhoneStateGranted() is not false. A null
                // permission answer passes the test, so true or null reads the value, while an
                // explicit false yields null.
                telephony.telephonyHolder.telephonyManager?.voiceNetworkType
            } else {
                null
            }
        )

        // null means the device info is not ready. Otherwise the result is a JSON array string,
        // which is "[]" when the cell list is null, empty or holds no recognised cell type.
        val cellInfoJson: String? = if (!deviceInfo.isReady()) {
            null
        } else {
            val cellInfoList = telephony.getCellInfoList()
            var array = JSONArray()
            if (cellInfoList != null && !cellInfoList.isEmpty()) {
                array = JSONArray()
                for (info in cellInfoList) {
                    // The first matching branch wins. WCDMA needs JELLY_BEAN_MR2, NR and TD-SCDMA
                    // need Q, and CDMA, GSM and LTE have no SDK gate. Any other CellInfo subtype,
                    // or an NR cell on a pre-Q SDK, maps to null; for example, one LTE and one NR
                    // cell on API 28 yield a one-element array.
                    val cellJson: CellInfoJson? = when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && info is CellInfoWcdma -> WcdmaCellInfoJson(info, deviceSdk)
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info is CellInfoNr -> NrCellInfoJson(info, deviceSdk)
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info is CellInfoTdscdma -> TdscdmaCellInfoJson(info, deviceSdk)
                        info is CellInfoCdma -> CdmaCellInfoJson(info, deviceSdk)
                        info is CellInfoGsm -> GsmCellInfoJson(info, deviceSdk)
                        info is CellInfoLte -> LteCellInfoJson(info, deviceSdk)
                        else -> null
                    }
                    // Unrecognised cells are dropped rather than written as JSON nulls, so the
                    // array can be shorter than the cell list.
                    if (cellJson != null) {
                        array.put(cellJson.json)
                    }
                }
            }
            array.toString()
        }

        val phoneCapabilities = PhoneCapabilities(
            phoneCapabilitySource.isVoiceCapable(),
            phoneCapabilitySource.isSmsCapable(),
            phoneCapabilitySource.isDataCapable(),
            phoneCapabilitySource.isWorldPhone(),
            phoneCapabilitySource.phoneType()
        )

        // A missing config or missing settings gives "", and so does a device below API 28 or a
        // config with extraction switched off. The extractors run only when both of those
        // conditions hold.
        val cellSettings = extractorsHolder.configRepository.currentConfig()?.settings?.cellSettings
        val extractorsJson: String = if (cellSettings == null) {
            ""
        } else if (extractorsHolder.deviceSdk.isApi28OrAbove() && cellSettings.isExtractionEnabled) {
            // The extractors must run before the loop below reads their resultAsJson.
            extractorsHolder.runExtractors(extractorsHolder.cellInfoSource)
            // Keeps the extractor with the longest JSON output.
            var bestExtractor: Extractor = extractorsHolder.emptyExtractor
            for (extractor in extractorsHolder.extractors) {
                // Because the test is >=, a tie goes to the later extractor, so lengths 10, 25 and
                // 25 pick the third. The search starts from emptyExtractor, so an empty extractor
                // list returns its output.
                if (extractor.resultAsJson.length >= bestExtractor.resultAsJson.length) {
                    bestExtractor = extractor
                }
            }
            val bestExtractorsAsJson = bestExtractor.resultAsJson
            // The chosen string is copied into a local before clearResults(), so the returned
            // value does not depend on what clearing does to the extractors.
            extractorsHolder.clearResults()
            bestExtractorsAsJson
        } else {
            ""
        }

        // Twenty-one Wi-Fi values are passed by position and must stay in WifiResult's constructor
        // order.
        val wifiResult = WifiResult(
            wifiSource.ssid(), wifiSource.rssi(), wifiSource.bssid(), wifiSource.isHiddenSsid(),
            wifiSource.linkSpeed(), wifiSource.frequency(), wifiSource.macAddress(), wifiSource.networkId(),
            wifiSource.ipAddress(), wifiSource.capabilities(), wifiSource.channelWidth(),
            wifiSource.centerFrequency0(), wifiSource.centerFrequency1(), wifiSource.wifiStandard(),
            wifiSource.is5GhzSupported(), wifiSource.isPasspoint(), wifiSource.txLinkSpeed(),
            wifiSource.securityType(), wifiSource.operatorName(), wifiSource.scanTimestamp(),
            wifiSource.isConnected()
        )

        // Seven values are passed by position in NetworkCapabilities' constructor order.
        val networkCapabilities = NetworkCapabilities(
            networkCapabilitiesSource.downstreamBandwidthKbps(),
            networkCapabilitiesSource.upstreamBandwidthKbps(),
            networkCapabilitiesSource.signalStrength(),
            networkCapabilitiesSource.transportType(),
            networkCapabilitiesSource.capabilityCount(),
            networkCapabilitiesSource.ownerUid(),
            networkCapabilitiesSource.administratorCount()
        )

        // Each flag comes from one call on the feature source and is passed by position in
        // SystemFeatures' constructor order.
        val systemFeatures = SystemFeatures(
            systemFeatureSource.hasTelephony(), systemFeatureSource.hasTelephonyGsm(),
            systemFeatureSource.hasTelephonyCdma(), systemFeatureSource.hasWifi(),
            systemFeatureSource.hasWifiDirect(), systemFeatureSource.hasWifiAware(),
            systemFeatureSource.hasWifiRtt(), systemFeatureSource.hasBluetooth(),
            systemFeatureSource.hasBluetoothLe(), systemFeatureSource.hasNfc(),
            systemFeatureSource.hasLocation(), systemFeatureSource.hasLocationGps(),
            systemFeatureSource.hasLocationNetwork(), systemFeatureSource.hasCamera(),
            systemFeatureSource.hasMicrophone(), systemFeatureSource.hasAccelerometer(),
            systemFeatureSource.hasBarometer(), systemFeatureSource.hasCompass(),
            systemFeatureSource.hasGyroscope(), systemFeatureSource.hasLightSensor(),
            systemFeatureSource.hasProximitySensor(), systemFeatureSource.hasStepCounter(),
            systemFeatureSource.hasStepDetector(), systemFeatureSource.hasUsbHost(),
            systemFeatureSource.hasUsbAccessory(), systemFeatureSource.hasTouchscreen(),
            systemFeatureSource.hasFingerprint(), systemFeatureSource.hasWatch(),
            systemFeatureSource.hasTelevision()
        )

        val widthPixels = displaySource.widthPixels()
        val heightPixels = displaySource.heightPixels()
        val refreshRate = displaySource.refreshRate()
        val densityDpi = displaySource.densityDpi()
        val rotation = displaySource.rotation()
        val displayName = displaySource.displayName()
        val xdpi = displaySource.xdpi()
        val ydpi = displaySource.ydpi()
        val isHdr = displaySource.isHdr()
        // The arguments do not follow the reading order. refreshRate, read third, is passed
        // seventh between xdpi and ydpi, and densityDpi moves up to third.
        val displayInfo = DisplayInfo(widthPixels, heightPixels, densityDpi, rotation, displayName, xdpi, refreshRate, ydpi, isHdr)

        // From API 17, the cell id and LAC come from the GSM identity in the cell info list; on
        // older SDKs they come from the legacy GsmCellLocation. MCC, MNC and the signal values
        // have no legacy path and are null below API 17, and ARFCN and BSIC need API 24.
        val gsmCell = GsmCell(
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getGsmCellIdentity(telephony.getCellInfoList())?.cid else telephony.getGsmCellLocation(telephony.telephonyHolder.telephonyManager)?.cid,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getGsmCellIdentity(telephony.getCellInfoList())?.lac else telephony.getGsmCellLocation(telephony.telephonyHolder.telephonyManager)?.lac,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getGsmCellIdentity(telephony.getCellInfoList())?.mcc else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getGsmCellIdentity(telephony.getCellInfoList())?.mnc else null,
            if (telephony.deviceInfo.isApi24OrAbove()) telephony.getGsmCellIdentity(telephony.getCellInfoList())?.arfcn else null,
            if (telephony.deviceInfo.isApi24OrAbove()) telephony.getGsmCellIdentity(telephony.getCellInfoList())?.bsic else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getGsmSignalStrength(telephony.getCellInfoList())?.asuLevel else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getGsmSignalStrength(telephony.getCellInfoList())?.dbm else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getGsmSignalStrength(telephony.getCellInfoList())?.level else null
        )

        // Each LTE field is gated by its own API level. Identity, ASU, dBm, level and timing
        // advance need 17, EARFCN needs 24, RSRQ and RSSNR need 26, and the connection status
        // needs 28. Below its level, a field is null.
        val lteCell = LteCell(
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getLteCellIdentity(telephony.getCellInfoList())?.ci else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getLteCellIdentity(telephony.getCellInfoList())?.pci else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getLteCellIdentity(telephony.getCellInfoList())?.tac else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getLteCellIdentity(telephony.getCellInfoList())?.mnc else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getLteCellIdentity(telephony.getCellInfoList())?.mcc else null,
            if (telephony.deviceInfo.isApi24OrAbove()) telephony.getLteCellIdentity(telephony.getCellInfoList())?.earfcn else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getLteSignalStrength(telephony.getCellInfoList())?.asuLevel else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getLteSignalStrength(telephony.getCellInfoList())?.dbm else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getLteSignalStrength(telephony.getCellInfoList())?.level else null,
            if (telephony.deviceInfo.isApi26OrAbove()) telephony.getLteSignalStrength(telephony.getCellInfoList())?.rsrq else null,
            if (telephony.deviceInfo.isApi26OrAbove()) telephony.getLteSignalStrength(telephony.getCellInfoList())?.rssnr else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getLteSignalStrength(telephony.getCellInfoList())?.timingAdvance else null,
            // Connection status of the first registered LTE cell.
            if (telephony.deviceInfo.isApi28OrAbove() && telephony.deviceInfo.isApi28OrAbove()) {
                // The list is scanned in order, and the first CellInfoLte that is registered
                // supplies the value; unregistered LTE cells and other types are skipped. For [GSM
                // registered, LTE unregistered, LTE registered], the third entry's status is used.
                // With no registered LTE cell, the field is null.
                telephony.getCellInfoList().firstNotNullOfOrNull { cellInfo ->
                    cellInfo.takeIf { it is CellInfoLte && it.isRegistered && telephony.deviceInfo.isApi28OrAbove() }
                        ?.let { (it as CellInfoLte).cellConnectionStatus }
                }
            } else null
        )

        // From API 17, the identity comes from the cell info list. On older SDKs, the base station
        // id, system id, network id and coordinates come from CdmaCellLocation, while all eight
        // signal fields are null.
        val cdmaCell = CdmaCell(
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getCdmaCellIdentity(telephony.getCellInfoList())?.basestationId else telephony.getCdmaCellLocation(telephony.telephonyHolder.telephonyManager)?.baseStationId,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getCdmaCellIdentity(telephony.getCellInfoList())?.systemId else telephony.getCdmaCellLocation(telephony.telephonyHolder.telephonyManager)?.systemId,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getCdmaCellIdentity(telephony.getCellInfoList())?.networkId else telephony.getCdmaCellLocation(telephony.telephonyHolder.telephonyManager)?.networkId,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getCdmaCellIdentity(telephony.getCellInfoList())?.latitude else telephony.getCdmaCellLocation(telephony.telephonyHolder.telephonyManager)?.baseStationLatitude,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getCdmaCellIdentity(telephony.getCellInfoList())?.longitude else telephony.getCdmaCellLocation(telephony.telephonyHolder.telephonyManager)?.baseStationLongitude,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getCdmaSignalStrength(telephony.getCellInfoList())?.asuLevel else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getCdmaSignalStrength(telephony.getCellInfoList())?.cdmaDbm else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getCdmaSignalStrength(telephony.getCellInfoList())?.cdmaEcio else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getCdmaSignalStrength(telephony.getCellInfoList())?.cdmaLevel else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getCdmaSignalStrength(telephony.getCellInfoList())?.evdoDbm else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getCdmaSignalStrength(telephony.getCellInfoList())?.evdoEcio else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getCdmaSignalStrength(telephony.getCellInfoList())?.evdoLevel else null,
            if (telephony.deviceInfo.isApi17OrAbove()) telephony.getCdmaSignalStrength(telephony.getCellInfoList())?.evdoSnr else null
        )

        // WCDMA has no legacy fallback: below API 18 all nine fields are null, and UARFCN also
        // needs API 24.
        val wcdmaCell = WcdmaCell(
            if (telephony.deviceInfo.isApi18OrAbove()) telephony.getWcdmaCellIdentity(telephony.getCellInfoList())?.cid else null,
            if (telephony.deviceInfo.isApi18OrAbove()) telephony.getWcdmaCellIdentity(telephony.getCellInfoList())?.lac else null,
            if (telephony.deviceInfo.isApi18OrAbove()) telephony.getWcdmaCellIdentity(telephony.getCellInfoList())?.mcc else null,
            if (telephony.deviceInfo.isApi18OrAbove()) telephony.getWcdmaCellIdentity(telephony.getCellInfoList())?.mnc else null,
            if (telephony.deviceInfo.isApi18OrAbove()) telephony.getWcdmaCellIdentity(telephony.getCellInfoList())?.psc else null,
            if (telephony.deviceInfo.isApi24OrAbove()) telephony.getWcdmaCellIdentity(telephony.getCellInfoList())?.uarfcn else null,
            if (telephony.deviceInfo.isApi18OrAbove()) telephony.getWcdmaSignalStrength(telephony.getCellInfoList())?.asuLevel else null,
            if (telephony.deviceInfo.isApi18OrAbove()) telephony.getWcdmaSignalStrength(telephony.getCellInfoList())?.dbm else null,
            if (telephony.deviceInfo.isApi18OrAbove()) telephony.getWcdmaSignalStrength(telephony.getCellInfoList())?.level else null
        )

        // The carrier id and its name need API 28, and the specific carrier id and its name need
        // API 29. With no TelephonyManager, all four are null.
        val carrierIdInfo = CarrierIdInfo(
            if (telephony.deviceInfo.isApi28OrAbove()) telephony.telephonyHolder.telephonyManager?.simCarrierId else null,
            if (telephony.deviceInfo.isApi28OrAbove()) telephony.telephonyHolder.telephonyManager?.simCarrierIdName as String? else null,
            if (telephony.deviceInfo.isApi29OrAbove()) telephony.telephonyHolder.telephonyManager?.simSpecificCarrierId else null,
            if (telephony.deviceInfo.isApi29OrAbove()) telephony.telephonyHolder.telephonyManager?.simSpecificCarrierIdName as String? else null
        )

        // Values without a public getter are read from SignalStrength by reflection.
        val hiddenSignalStrength = HiddenSignalStrength(
            if (reflector.isLteNetwork()) ReflectionUtils.callFirstAvailable(reflector.invoker, "android.telephony.SignalStrength", LteSignalFieldNames.rsrpGetters, reflector.phoneState.signalStrength, null, Build.VERSION_CODES.FROYO) as Int? else null,
            if (reflector.isLteNetwork()) ReflectionUtils.callFirstAvailable(reflector.invoker, "android.telephony.SignalStrength", LteSignalFieldNames.rsrqGetters, reflector.phoneState.signalStrength, null, Build.VERSION_CODES.FROYO) as Int? else null,
            if (reflector.isLteNetwork()) ReflectionUtils.callFirstAvailable(reflector.invoker, "android.telephony.SignalStrength", LteSignalFieldNames.rssnrGetters, reflector.phoneState.signalStrength, null, Build.VERSION_CODES.FROYO) as Int? else null,
            if (reflector.isLteNetwork()) ReflectionUtils.callFirstAvailable(reflector.invoker, "android.telephony.SignalStrength", LteSignalFieldNames.cqiGetters, reflector.phoneState.signalStrength, null, Build.VERSION_CODES.FROYO) as Int? else null
        )

        // The power-save and device-idle flags are passed in that order.
        val powerState = PowerState(powerSource.isPowerSaveMode(), powerSource.isDeviceIdleMode())
        // The metered flag, interface name and MTU are passed by position in ConnectivityInfo's
        // constructor order.
        val connectivityInfo = ConnectivityInfo(
            connectivitySource.isMetered(),
            connectivitySource.interfaceName(),
            connectivitySource.mtu()
        )
        // This is read after all cell sections, so the legacy signal values reflect the listener's
        // SignalStrength at this point rather than when collect() started.
        val signalStatus = getSignalStrengths()

        // The order is cellular RX, Wi-Fi RX, cellular TX and Wi-Fi TX, all in bytes. Every value
        // comes from the same readUsage call, so reordering these lines would swap DataUsage
        // fields without any type error.
        val usage = DataUsage(
            dataUsage.readUsage(DataInterface.CELL, DataDirection.RX, DataUnit.BYTES),
            dataUsage.readUsage(DataInterface.WIFI, DataDirection.RX, DataUnit.BYTES),
            dataUsage.readUsage(DataInterface.CELL, DataDirection.TX, DataUnit.BYTES),
            dataUsage.readUsage(DataInterface.WIFI, DataDirection.TX, DataUnit.BYTES)
        )

        // The arguments are positional, and their order must match CoreSnapshot's constructor. The
        // taskId argument is the startTime passed to execute(), and timestamp is the wall-clock time
        // taken there.
        return CoreSnapshot(
            id, taskId, task, name, endpoint, timestamp, deviceId, clockText, clockValue, key, release, seq,
            configId, configVersion, configName, configChecksum, serviceStateInfo, batteryInfo, locationSnapshot,
            simState, telephonyState, simInfo, cellInfoJson, networkType, phoneCapabilities, extractorsJson,
            wifiResult, networkCapabilities, systemFeatures, displayInfo, gsmCell, lteCell, cdmaCell, wcdmaCell,
            carrierIdInfo, hiddenSignalStrength, powerState, connectivityInfo, signalStatus, usage
        )
    }
}
