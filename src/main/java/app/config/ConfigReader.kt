package app.config

import android.content.Context
import app.monitor.storage.TaskDataSource as Storage
import app.monitor.storage.ConfigHolder as SettingsStore
import sdk.secret.job.ResultReporter as UploadTestState
import app.sdk.holder.DeviceInfo as DeviceConfig
import app.monitor.storage.ConnectionInfo as RepeatingTimer
import app.schedule.TaskExecutor
import app.tasks.TaskScheduler
import app.monitor.storage.TaskConstants as ClockProvider
import app.monitor.storage.ConfigStore

class ConfigReader(
    val context: Context,
    val deviceConfig: DeviceConfig,
    val clockProvider: ClockProvider,
    val storage: Storage,
    val networkInfo: RepeatingTimer,
    val appState: TaskScheduler,
    val eventSource: UploadTestState,
    val settings: SettingsStore,
    val stateListener: TaskExecutor,
    val configSource: ConfigStore
) {

    /**
     * This throws NullPointerException when the default config, its bundle or its testConfig is
     * null, because the safe calls pass null into the !! assertion.
     */
    fun getStringSetting(): String {
        return configSource.getDefaultConfig()?.bundle?.testConfig!!.networkType
    }


    /**
     * It follows the same null rule as getStringSetting.
     */
    fun getBooleanSetting(): Boolean {
        return configSource.getDefaultConfig()?.bundle?.testConfig!!.enabled
    }
}
