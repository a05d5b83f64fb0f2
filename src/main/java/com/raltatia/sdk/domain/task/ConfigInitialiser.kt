/*
 * Base for config initialisers. Subclasses supply the config type, the storage check and the
 * update calls. shouldInitialiseConfig decides when a refresh is due, using a timestamp kept in
 * ConfigStore under configType.
 */
package com.raltatia.sdk.domain.task

import app.sdk.api.ConfigError
import app.monitor.storage.ConfigStore
import app.monitor.storage.TaskConstants
import com.raltatia.sdk.domain.model.SdkConfig

abstract class ConfigInitialiser(val configRepository: ConfigStore, val constants: TaskConstants) {

  abstract val configType: String
  abstract var onConfigUpdatedListener: OnConfigUpdatedListener?
  abstract fun isConfigStored(): Boolean
  abstract fun updateConfig(configJson: String, forceConfigUpdate: Boolean = false, scheduleTasks: Boolean = true)
  abstract fun updateConfig(scheduleTasks: Boolean = true)

  val shouldInitialiseConfig: Boolean
    get() {
      // A stored time of 1000 and a current time of 86401000 give a gap of 86400000, so a refresh
      // is due even while config is stored.
      val lastConfigChange = System.currentTimeMillis() - configRepository.getLong(configType)
      // 86400000 ms is one day
      return !isConfigStored() || lastConfigChange >= 86400000
    }

  interface OnConfigUpdatedListener {
    fun onConfigUpdated(config: SdkConfig?)
    fun onConfigUpdateError(error: ConfigError?)
    fun onConfigNotModified()
  }

  open val ignoreDisabledSdk = false
}
