/*
 * Posts a byte array to an HTTPS URL on the calling thread and reports progress and the outcome to
 * one registered listener. upload tags the thread, configures a POST connection with the given
 * headers, and writes the data in blocks of BLOCK_SIZE while reporting bytes sent. It then reads
 * the response code and disconnects. A 2xx code becomes Success and any other an ErrorResult
 * naming the code. Exceptions follow the same retry and failure rules as HttpDownloader, and the
 * thread is untagged in finally.
 */
package connectivity

import app.sdk.api.ConfigError
import app.sdk.api.ThreadTrafficTagger
import app.sdk.api.Uploader
import java.io.BufferedOutputStream
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.HttpsURLConnection

class HttpUploader(private val threadTracker: ThreadTrafficTagger) : Uploader {

    private var progressListener: Uploader.UploadProgressListener? = null

    override fun setProgressListener(listener: Uploader.UploadProgressListener) {
        this.progressListener = listener
    }

    override fun upload(url: String, data: ByteArray, headers: Map<String, String>, retryCount: Int) {
        try {
            threadTracker.tagThread(Thread.currentThread())

            // The cast needs the URL to open as an HTTPS connection; any other kind throws, and
            // that exception takes the generic ErrorResult branch.
            val connection = (URL(url).openConnection() as HttpsURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 60000
                readTimeout = 60000
                doOutput = true
                doInput = true
                useCaches = false

                headers.forEach { (header, value) ->
                    setRequestProperty(header, value)
                }
            }
            BufferedOutputStream(connection.outputStream).use { bufferedOutputStream ->
                if (data.size < BLOCK_SIZE) {
                    bufferedOutputStream.write(data, 0, data.size)
                    bufferedOutputStream.flush()
                    progressListener?.onUploadProgress(data.size, data.size)
                } else {
                    // Each step writes a full block or the remaining tail, so 5000 bytes go out as
                    // 2048, 2048 and 904 and are reported as 2048, 4096 and 5000 of 5000.
                    for (i in data.indices step BLOCK_SIZE) {
                        bufferedOutputStream.write(
                            data,
                            i,
                            if (i + BLOCK_SIZE <= data.size) BLOCK_SIZE else data.size - i
                        )
                        bufferedOutputStream.flush()
                        progressListener?.onUploadProgress(minOf(i + BLOCK_SIZE, data.size), data.size)
                    }
                }
            }
            // Reading responseCode completes the exchange before disconnecting. Only a 2xx answer
            // counts as stored; any other is an error.
            val responseCode = connection.responseCode
            connection.disconnect()
            progressListener?.onUploadResult(
                if (responseCode in 200..299) ConfigError.Success() else ConfigError.ErrorResult(message = "HTTP $responseCode")
            )
        } catch (e: Exception) {
            if (e is SocketTimeoutException || e is ConnectException) {
                // Recursion stops at retryCount 3, so a start at 0 allows at most four attempts.
                if (retryCount == 3) {
                    progressListener?.onUploadResult(ConfigError.Failure)
                } else {
                    upload(url, data, headers, retryCount + 1)
                }
            } else if (e is UnknownHostException || e is NoRouteToHostException) {
                progressListener?.onUploadResult(ConfigError.Failure)
            } else {
                progressListener?.onUploadResult(ConfigError.ErrorResult(e))
            }
        } finally {
            threadTracker.untagThread(Thread.currentThread())
        }
    }

    private companion object {
        /**
         * size of block to upload
         */
        private const val BLOCK_SIZE = 2048
    }
}
