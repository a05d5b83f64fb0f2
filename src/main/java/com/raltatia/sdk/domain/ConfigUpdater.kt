/*
 * Downloads one config document and routes the result: a new body goes to the matching
 * initialiser, while not-modified and error results go only to that initialiser's listener. The
 * stored config's hash travels as If-None-Match so an unchanged config needs no body, and the
 * Client-Id header carries the id from the settings.
 */
package com.raltatia.sdk.domain

import app.monitor.storage.ConfigHolder
import app.sdk.api.ConfigError
import com.raltatia.sdk.domain.network.Downloader
import com.raltatia.sdk.domain.task.ConfigInitialiser

/**
 * Fetches the front or the back config from the SDK's API endpoint and hands it to its
 * initialiser, whose listener hears the outcome. The client comes from the SDK settings as they are at each update;
 * with no endpoint set there, the update fails at once.
 */
class ConfigUpdater(
    private val frontInitialiser: ConfigInitialiser,
    private val backInitialiser: ConfigInitialiser,
    private val downloader: Downloader,
    private val settings: ConfigHolder
) {
    /**
     * Only the front initialiser gets this listener; the back initialiser keeps whatever listener
     * it already has.
     */
    fun setOnUpdatedListener(listener: ConfigInitialiser.OnConfigUpdatedListener?) {
        frontInitialiser.onConfigUpdatedListener = listener
    }

    fun updateFrontConfig() = update(frontInitialiser, "config/front", frontInitialiser.configRepository.getConfig()?.hash)

    /**
     * The back update compares against the default config's hash, while the front one uses the
     * current config's.
     */
    fun updateBackConfig() =
        update(backInitialiser, "config/back", backInitialiser.configRepository.getDefaultConfig()?.hash)

    private fun update(initialiser: ConfigInitialiser, path: String, storedHash: String?) {
        val result = fetch(path, storedHash)
        val listener = initialiser.onConfigUpdatedListener
        // A Success body is decoded as UTF-8 text before the initialiser takes it; every result
        // other than Success or NotModified counts as an error.
        when (result) {
            is ConfigError.Success -> initialiser.updateConfig(String(result.bytes, Charsets.UTF_8))
            is ConfigError.NotModified -> listener?.onConfigNotModified()
            else -> listener?.onConfigUpdateError(result)
        }
    }

    private fun fetch(path: String, storedHash: String?): ConfigError {
        // With no app info in the settings this returns Failure without calling the downloader,
        // and update reports that as an error.
        val client = settings.settings.appInfo() ?: return ConfigError.Failure
        var outcome: ConfigError = ConfigError.Failure
        // The listener is replaced on every fetch; outcome is read as soon as download returns, so
        // only a result delivered during that call counts, and otherwise Failure is returned.
        downloader.setProgressListener(object : Downloader.OnDownloadProgressListener {
            override fun onDownloadProgress(downloaded: Int, total: Int) {}
            override fun onDownloadResult(result: ConfigError) {
                outcome = result
            }
        })
        val headers = mutableMapOf("Client-Id" to client.id)
        if (storedHash != null) headers["If-None-Match"] = storedHash
        // Trailing slashes on the endpoint are trimmed so exactly one slash joins it to the path,
        // e.g. an endpoint ending "api//" becomes "api/config/front".
        downloader.download(client.apiEndpoint.trimEnd('/') + "/" + path, headers, 0)
        return outcome
    }
}
