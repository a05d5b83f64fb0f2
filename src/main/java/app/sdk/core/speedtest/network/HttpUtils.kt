/*
 * Blocking HTTP helpers: a case-insensitive https prefix check that treats null as false, and a
 * GET that reads the whole body as text.
 */
package app.sdk.core.speedtest.network

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object HttpUtils {
    fun isSecureUrl(url: String?): Boolean = url?.startsWith("https:", ignoreCase = true) == true

    /** The body of a GET as text; null when the request fails. */
    fun httpGet(url: String): String? = try {
        (URL(url).openConnection() as HttpURLConnection).run {
            // Both timeouts are 10 seconds. A status of 400 or more makes inputStream throw, so
            // such answers also give null.
            connectTimeout = 10_000
            readTimeout = 10_000
            inputStream.bufferedReader().use { it.readText() }
        }
    } catch (e: IOException) {
        null
    }
}
