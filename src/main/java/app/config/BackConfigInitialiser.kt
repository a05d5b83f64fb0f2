/*
 * Keeps the "back" configuration in ConfigStore and feeds its job list to the task scheduler.
 * updateConfig(forceUpdate) looks at the stored config, the saved triggers and the saved tasks,
 * then either starts tasks or reloads the JSON bundled as a raw resource. loadFromResource reads
 * that JSON and passes it to updateConfig(json, ...). That method parses the JSON, skips it when
 * the hash is unchanged, stores it and can sync tasks. A new config with no jobs keeps the stored
 * bundle under the new metadata.
 */
package app.config

import android.content.Context
import app.R
import app.sdk.callback.TriggerManager
import app.sdk.model.ApiConfig
import app.sdk.model.ConfigResult
import app.sdk.core.domain.model.TaskDefinition
import app.sdk.parser.ConfigParser
import app.monitor.storage.ConfigStore
import app.monitor.storage.TaskConstants
import app.monitor.storage.TaskRepository
import app.tasks.Task
import app.tasks.TaskScheduler
import com.raltatia.sdk.domain.task.ConfigInitialiser
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader

class BackConfigInitialiser(
    private val context: Context,
    private val parser: ConfigParser<String, ConfigResult>,
    private val endpointMapper: ConfigParser<TaskDefinition, Task>,
    private val configStore: ConfigStore,
    private val updateHandler: TaskScheduler,
    private val sourceProvider: TaskRepository,
    private val networkProvider: TriggerManager,
    constants: TaskConstants
) : ConfigInitialiser(configStore, constants) {

    override var onConfigUpdatedListener: OnConfigUpdatedListener? = null
    override val configType: String = "back"
    /**
     * Presence is judged by getDefaultConfig, which the hash comparison and bundle merge below
     * also read.
     */
    override fun isConfigStored(): Boolean = configStore.getDefaultConfig() != null


    override fun updateConfig(forceUpdate: Boolean) {
        when (isConfigStored()) {
            true -> {
                if (networkProvider.triggerRepository.loadTriggers().isEmpty()){
                    updateHandler.startAllTasks()
                }else {
                    // Reload the bundled config when the stored config has tasks but none are saved
                    val savedJobs = sourceProvider.getAll()
                    // A missing config, bundle or job list all count as zero jobs, so no reload
                    // happens in those cases.
                    val endpointSize: Int = configStore.getDefaultConfig()?.bundle?.jobConfigs?.size ?: 0
                    if (endpointSize > 0 && savedJobs.size == 0) {
                        loadFromResource(forceUpdate = true, syncTasks = true)
                    }
                }
            }

            false -> {
                configStore.commit()
                if (!isConfigStored()) {
                    // commit runs first, and the bundled resource is read only if the store still
                    // has no default config afterwards; forceUpdate reaches the load only as the
                    // syncTasks flag.
                    loadFromResource(forceUpdate = false, syncTasks = forceUpdate)
                }
            }
        }
    }

    override fun updateConfig(json: String, forceUpdate: Boolean, syncTasks: Boolean) {
        when (val result = parser.parse(json)) {
            is ConfigResult.Success -> {
                val newConfig = result.config
                val objectMapper = JSONObject(json)
                objectMapper.toString(4)
                if (!isConfigStored()) configStore.commit()
                val old = configStore.getDefaultConfig()
                // A null old config never matches the new hash, so the first config is always
                // stored; when the hash is unchanged and no listener is set, the call returns
                // silently.
                if (newConfig.hash == old?.hash && !forceUpdate) onConfigUpdatedListener?.onConfigNotModified()
                else {
                    val config = configStore.getDefaultConfig()
                    val item = newConfig
                    // Example: the stored bundle has 5 jobs and the new config has null or empty
                    // jobConfigs, so the stored item gets the new id, mcc, mnc, hash and timestamp
                    // but keeps the 5-job bundle.
                    val finalItem = when {
                        !item.bundle.jobConfigs.isNullOrEmpty() -> {
                            ConfigResult.Success(item)
                        }
                        else -> {
                            if (config != null) ConfigResult.Success(ApiConfig(
                                id = item.id,
                                mcc = item.mcc,
                                mnc = item.mnc,
                                hash = item.hash,
                                timestamp = item.timestamp,
                                bundle = config.bundle
                            ))
                            else ConfigResult.Success(item)
                        }
                    }
                    configStore.putParameter(configType, finalItem)
                    // The update time is recorded only for configs that carry a hash.
                    if (newConfig.hash.isNotEmpty()) {
                        configStore.putLong(configType, System.currentTimeMillis())
                    }
                    // Tasks are synced from the incoming job list, not from finalItem; each
                    // TaskDefinition is mapped to a Task through endpointMapper, and a null list
                    // skips the sync.
                    newConfig.bundle.jobConfigs?.let { configs ->
                        if (syncTasks) {
                            updateHandler.syncTasks(configs.map(endpointMapper::parse))
                        }
                    }
                }
            }
            is ConfigResult.Failure -> result.message
        }
    }

    private fun loadFromResource(forceUpdate: Boolean = false, syncTasks: Boolean = true) {
        // use closes both readers even if reading throws; the text is decoded with
        // InputStreamReader's default charset.
        val resources = context.resources.openRawResource(R.raw.task_config)
        val data = resources.use { inputStream ->
            BufferedReader(InputStreamReader(inputStream)).use { bufferedReader ->
                bufferedReader.readText()
            }
        }
        updateConfig(data, forceUpdate, syncTasks)
    }

}
