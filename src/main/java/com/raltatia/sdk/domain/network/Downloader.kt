/*
 * Fetches a URL with the given headers and reports progress and the final ConfigError to the
 * listener set beforehand.
 */
package com.raltatia.sdk.domain.network

import app.sdk.api.ConfigError

interface Downloader {
    fun setProgressListener(listener: OnDownloadProgressListener)
    fun download(url: String, headers: Map<String, String>, retryCount: Int)

    interface OnDownloadProgressListener {
        fun onDownloadProgress(downloaded: Int, total: Int)
        fun onDownloadResult(result: ConfigError)
    }
}
