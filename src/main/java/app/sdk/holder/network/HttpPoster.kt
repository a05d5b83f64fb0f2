/*
 * Opens one connection per call, writes the gzip-compressed UTF-8 body, and judges the result only
 * by the status code.
 */
package app.sdk.holder.network

import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPOutputStream

/** Posts a text body, gzip-encoded, with the given headers; true for a 2xx answer. */
object HttpPoster {
    fun post(url: String, headers: Map<String, String>, body: String): Boolean {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            // use closes the gzip stream, which writes its trailer, before the status is read.
            GZIPOutputStream(connection.outputStream).use { it.write(body.toByteArray()) }
            // Any status outside 200–299 gives false; I/O failures are thrown to the caller
            // instead.
            return connection.responseCode in 200..299
        } finally {
            // Runs whether the post succeeds or throws.
            connection.disconnect()
        }
    }
}
