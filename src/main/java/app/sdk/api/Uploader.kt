/*
 * Uploads bytes with headers and a retry count, and reports progress counts and a final
 * ConfigError outcome to the listener that was set.
 */
package app.sdk.api

interface Uploader {
    fun setProgressListener(listener: UploadProgressListener)
    fun upload(url: String, data: ByteArray, headers: Map<String, String>, retryCount: Int)

    interface UploadProgressListener {
        fun onUploadProgress(uploaded: Int, total: Int)
        fun onUploadResult(result: ConfigError)
    }
}
