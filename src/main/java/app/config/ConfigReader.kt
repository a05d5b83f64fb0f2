package app.config

import android.content.Context
import app.monitor.storage.TaskDataSource
import app.monitor.storage.ConfigHolder
import sdk.secret.job.ResultReporter
import app.sdk.holder.DeviceInfo
import app.monitor.storage.ConnectionInfo
import app.schedule.TaskExecutor
import app.tasks.TaskScheduler
import app.monitor.storage.TaskConstants
import app.monitor.storage.ConfigStore

class ConfigReader(
    val context: Context,
    val deviceInfo: DeviceInfo,
    val constants: TaskConstants,
    val resultRepository: TaskDataSource,
    val networkInfo: ConnectionInfo,
    val taskScheduler: TaskScheduler,
    val resultReporter: ResultReporter,
    val settings: ConfigHolder,
    val jobExecutor: TaskExecutor,
    val configSource: ConfigStore
) {

    /**
     * This throws NullPointerException when the default config, its bundle or its testConfig is
     * null, because the safe calls pass null into the !! assertion.
     */
    fun getNetworkType(): String {
        return configSource.getDefaultConfig()?.bundle?.testConfig!!.networkType
    }


    /**
     * It follows the same null rule as getNetworkType.
     */
    fun isTestConfigEnabled(): Boolean {
        return configSource.getDefaultConfig()?.bundle?.testConfig!!.enabled
    }
}
