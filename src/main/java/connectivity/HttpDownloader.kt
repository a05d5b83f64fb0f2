/*
 * Fetches a URL with a GET request on the calling thread and passes the outcome to one registered
 * progress listener. download tags the thread, opens the connection through openConnection, then
 * either reports NotModified on a 304 or drains the body through readResult, which reports bytes
 * read as it goes. Timeouts and refused connections retry by calling download again with a higher
 * count, unknown or unreachable hosts fail at once, and any other exception is wrapped in
 * ErrorResult. The thread is untagged in finally on every path.
 */
package connectivity

import app.sdk.api.ConfigError
import app.sdk.api.ThreadTrafficTagger
import com.raltatia.sdk.domain.network.Downloader
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLConnection
import java.net.UnknownHostException
import javax.net.ssl.HttpsURLConnection

class HttpDownloader(private val threadTracker: ThreadTrafficTagger) : Downloader {
    /**
     * Null until setProgressListener is called; every report is skipped while it is null, so a
     * download started first runs with its results unseen.
     */
    private var progressListener: Downloader.OnDownloadProgressListener? = null
    override fun setProgressListener(listener: Downloader.OnDownloadProgressListener) {
        progressListener = listener
    }

    override fun download(url: String, headers: Map<String, String>, retryCount: Int) {
        try {
            threadTracker.tagThread(Thread.currentThread())
            val connection = openConnection(url, headers)
            // A 304 carries no body, so readResult is skipped and only NotModified is reported.
            if (connection.responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                progressListener?.onDownloadResult(ConfigError.NotModified)
            } else {
                val outputBytes = readResult(connection)
                progressListener?.onDownloadResult(ConfigError.Success(outputBytes.toByteArray()))
            }
        } catch (e: Exception) {
            if (e is SocketTimeoutException || e is ConnectException) {
                // Retries recurse until retryCount reaches 3, so a first call with 0 makes at most
                // four attempts and only the last failure is reported.
                if (retryCount == 3) {
                    progressListener?.onDownloadResult(ConfigError.Failure)
                } else {
                    download(url, headers, retryCount + 1)
                }
            } else if (e is UnknownHostException || e is NoRouteToHostException) {
                progressListener?.onDownloadResult(ConfigError.Failure)
            } else {
                progressListener?.onDownloadResult(ConfigError.ErrorResult(e))
            }
        } finally {
            threadTracker.untagThread(Thread.currentThread())
        }
    }

    fun openConnection(url: String, headers: Map<String, String>): HttpURLConnection {
        val urlConnection = URL(url).openConnection()
        // Both branches yield an HttpURLConnection; the https check only decides which cast is
        // made.
        val connection = if (url.startsWith("https", true)) {
            urlConnection as HttpsURLConnection
        } else {
            urlConnection as HttpURLConnection
        }
        connection.requestMethod = "GET"
        connection.connectTimeout = 60000
        connection.readTimeout = 60000
        headers.forEach { (header, value) ->
            connection.setRequestProperty(header, value)
        }
        connection.connect()
        return connection
    }

    fun readResult(connection: URLConnection): ByteArrayOutputStream {
        val outputBytes = ByteArrayOutputStream()
        BufferedInputStream(connection.inputStream).use { inputStream ->
            // the length the response announces (-1 when it gives none), reported as the expected
            // total
            val available = connection.contentLength
            val buffer = ByteArray(1024)
            var read: Int
            do {
                read = inputStream.read(buffer)
                if (read > 0) {
                    outputBytes.write(buffer, 0, read)
                }
                // This also runs after the final read that returns -1, so the last report gives
                // the full size, e.g. 2500 bytes against a contentLength of 2500.
                progressListener?.onDownloadProgress(outputBytes.size(), available)
            } while (read != -1)
        }
        return outputBytes
    }
}
