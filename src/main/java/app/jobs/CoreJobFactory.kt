/*
 * Creates the shared services once per factory and hands them to every CoreJob that create builds.
 * Telephony callbacks flow from PhoneStateMonitor into one SignalStateListener, which the cell
 * reader, TelephonyNetworkChecker and the per-job config holder all read. deviceInfo, permissions,
 * configRepository, the location source and the reflection invoker are shared the same way. The
 * SIM, battery, Wi-Fi, display and other sources are built anew on each create call.
 */
package app.jobs

import android.content.Context
import android.hardware.display.DisplayManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.PowerManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import app.core.sdk.data.location.LocationManagerSource
import app.core.sdk.data.telephony.ReflectionInvoker
import app.core.sdk.data.telephony.TelephonyNetworkChecker
import app.datausage.sysfs.DataUsageReader
import app.monitor.state.PermissionStatus
import app.monitor.storage.ConfigHolder
import app.monitor.storage.ConfigStore
import app.sdk.holder.DeviceInfo
import app.sdk.holder.SdkLogger
import app.sdk.job.JobConfig
import app.telephony.CellInfoReader
import app.telephony.PhoneStateMonitor
import app.telephony.SignalStateListener
import app.telephony.TelephonyHolder
import app.telephony.TelephonyInfoFactory
import com.raltatia.sdk.data.job.JobType
import common.Clock
import common.SettingsReaderHolder
import common.measurement.source.ConnectivitySource
import common.measurement.source.DisplaySource
import common.measurement.source.NetworkCapabilitiesSource
import common.measurement.source.PowerSource
import common.measurement.source.SystemFeatureSource
import common.measurement.source.WifiSource
import common.measurement.source.phone.PhoneCapabilitySource
import connectivity.NullConfigValues
import domain.battery.BatteryRepository
import domain.repository.ConfigRepository
import domain.sim.SimRepository
import monitor.NetworkStateChecker
import java.util.concurrent.atomic.AtomicInteger

/**
 * Builds core jobs on the device's services. The jobs share one listener for the service state and
 * signal strengths, registered from the start; sequence counts the jobs built since then.
 */
class CoreJobFactory(
    private val context: Context,
    configStore: ConfigStore,
    private val sdkSettings: ConfigHolder,
    logger: SdkLogger
) {
    /**
     * The counter starts at 0, so the first job gets 1; incrementAndGet keeps numbers unique when
     * jobs are built on several threads.
     */
    private val sequence = AtomicInteger()
    private val deviceInfo = DeviceInfo()
    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
    private val wifiManager = context.getSystemService(WifiManager::class.java)
    private val powerManager = context.getSystemService(PowerManager::class.java)
    /**
     * One PermissionStatus is shared by the telephony factory, the cell reader, the SIM repository
     * and the Wi-Fi source.
     */
    private val permissions = PermissionStatus(context)
    /**
     * Gets service state and signal strengths from phoneStateMonitor. The cell reader and, in
     * every job, TelephonyNetworkChecker and the config holder all read it.
     */
    private val phoneState = SignalStateListener(TelephonyHolder(telephonyManager))
    /** Made on the thread that initialises the SDK, whose looper its callbacks then run on. */
    private val phoneStateMonitor = PhoneStateMonitor(telephonyManager).apply {
        // Both updaters point at the same listener, so one object holds both the latest service
        // state and the latest signal strengths.
        serviceStateUpdater = phoneState
        signalStrengthUpdater = phoneState
    }
    /**
     * One location source serves every job and is passed to CoreJob in two positions, so its
     * listener sets are shared.
     */
    private val location = LocationManagerSource(context)
    private val configRepository = ConfigRepository(configStore)
    private val invoker = ReflectionInvoker()
    /**
     * Reads cells through phoneState, so its values depend on the monitor's callbacks having
     * arrived. It is built with NullConfigValues, not the config repository.
     */
    val cellInfoReader = CellInfoReader(
        deviceInfo, TelephonyInfoFactory(telephonyManager, NullConfigValues(), permissions, deviceInfo), permissions,
        NullConfigValues(), logger, phoneState
    )

    /**
     * Each call builds a new CoreJob with the next sequence number (the third call passes 3) and
     * the configuration id, or an empty string when no configuration is held. ExtractorsHolder
     * gets an empty list, so its runExtractors and clearResults have nothing to run.
     */
    fun create(): CoreJob = CoreJob(
        deviceInfo, deviceInfo, Clock(), configRepository, location,
        NetworkStateChecker(deviceInfo, wifiManager, connectivityManager),
        SimRepository(telephonyManager, context.getSystemService(SubscriptionManager::class.java), permissions),
        cellInfoReader, BatteryRepository(context), SettingsReaderHolder(deviceInfo, context.contentResolver),
        sdkSettings.configuration?.id.orEmpty(), sequence.incrementAndGet(), PhoneCapabilitySource(telephonyManager),
        ExtractorsHolder(configRepository, deviceInfo, cellInfoReader, emptyList()),
        WifiSource(wifiManager, permissions), NetworkCapabilitiesSource(connectivityManager), Clock(),
        SystemFeatureSource(context.packageManager), DisplaySource(context.getSystemService(DisplayManager::class.java)),
        location, TelephonyNetworkChecker(telephonyManager, phoneState, invoker), PowerSource(powerManager),
        ConnectivitySource(connectivityManager), config.holder.ConfigHolder(phoneState),
        DataUsageReader(deviceInfo, invoker), JobConfig(JobType.CORE.name)
    )
}
