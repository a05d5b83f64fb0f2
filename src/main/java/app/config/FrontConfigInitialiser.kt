/*
 * Stores the "front" configuration and reports the outcome of each update to
 * onConfigUpdatedListener. updateConfig(json, ...) parses the JSON and resets the store when it
 * has no config. It skips unchanged hashes unless forced, then stores the whole parse result and
 * passes its sdkConfig to the listener.
 */
package app.config

import app.sdk.api.ConfigError
import app.sdk.model.ConfigResult
import app.sdk.parser.ConfigParser
import app.monitor.storage.ConfigStore
import app.monitor.storage.TaskConstants
import com.raltatia.sdk.domain.task.ConfigInitialiser

class FrontConfigInitialiser(
    private val parser: ConfigParser<String, ConfigResult>,
    private val configStore: ConfigStore,
    constants: TaskConstants
) : ConfigInitialiser(configStore, constants) {

    override var onConfigUpdatedListener: OnConfigUpdatedListener? = null
    override val configType: String = "front"
    override val ignoreDisabledSdk: Boolean = true
    override fun isConfigStored(): Boolean = configStore.getConfig() != null
    override fun updateConfig(forceUpdate: Boolean) {
        when (isConfigStored()) {
            // Only the absence of a config triggers a reset; forceUpdate is not consulted here.
            false -> configStore.reset()
            true -> Unit
        }
    }

    override fun updateConfig(json: String, forceUpdate: Boolean, syncTasks: Boolean) {
        val result: ConfigResult = parser.parse(json)
        when (result) {
            is ConfigResult.Success -> {
                val newConfig = result.config
                if (!isConfigStored()) configStore.reset()

                val old = configStore.getConfig()
                if (newConfig.hash == old?.hash && !forceUpdate) onConfigUpdatedListener?.onConfigNotModified()
                else {
                    // The result is stored before the sdkConfig check, so a config without
                    // sdkConfig is kept but still reported as an error.
                    configStore.putParameter(configType, result)
                    newConfig.bundle.sdkConfig?.let { config ->
                        onConfigUpdatedListener?.onConfigUpdated(config = config)
                    } ?: onConfigUpdatedListener?.onConfigUpdateError(ConfigError.ErrorResult(message = "Config is null"))
                }
            }
            is ConfigResult.Failure -> onConfigUpdatedListener?.onConfigUpdateError(ConfigError.ErrorResult(message = result.message))
        }
    }
}
