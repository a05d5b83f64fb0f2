/*
 * Maps the store's default config to a Config, turning timestamp into version and hash into
 * checksum. The result is null when the store has none.
 */
package domain.repository

import app.monitor.storage.ConfigStore

/** The back config that the tasks come from, as the core snapshot names it. */
class ConfigRepository(private val store: ConfigStore) {

    fun currentConfig(): Config? = store.defaultConfig?.let { Config(it.id, it.timestamp, it.hash) }

    /**
     * A config's id, its version (the timestamp it was issued with) and its checksum (hash). The
     * SDK's configs carry no name and no settings for the core job.
     */
    class Config(val id: Long, val version: Long, val checksum: String) {
        /**
         * Always null here, as is settings, so no cell settings ever arrive through this class.
         */
        val name: String? = null
        val settings: Settings? = null
    }

    class Settings(val cellSettings: CellSettings?)

    /** Whether the cell extractors run. */
    class CellSettings(val isExtractionEnabled: Boolean)
}
