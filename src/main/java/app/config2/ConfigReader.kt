package app.config2

import android.content.Context
import app.core.data.storage.Storage
import app.core.data.settings.SettingsStore
import app.core.data.test.upload.UploadTestState
import app.core.task.DeviceConfig
import app.core.task.RepeatingTimer
import app.core.task.TaskExecutor
import app.core.task.TaskScheduler
import app.core.time.ClockProvider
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
     * This throws NullPointerException when the default config, its config or its testConfig is
     * null, because the safe calls pass null into the !! assertion.
     */
    fun getStringSetting(): String {
        return configSource.getDefaultConfig()?.config?.testConfig!!.stringValue
    }


    /**
     * It follows the same null rule as getStringSetting.
     */
    fun getBooleanSetting(): Boolean {
        return configSource.getDefaultConfig()?.config?.testConfig!!.booleanValue
    }
}
