package app.forgetme

import app.sdk.holder.network.HttpPoster
import org.json.JSONObject

/**
 * Posts a forget-me request for this device and reports the outcome to callback exactly once per
 * run.
 */
class ForgetMeTask(
    val runner: TaskRunner,
    val deviceIdTime: String,
    val clientId: String,
    val clientSecret: String,
    val packageName: String,
    val appVersionCode: Long,
    val dcVersionCode: String,
    val baseUrl: String,
    val callback: StateListener
) : Runnable {
    override fun run() {
        // Reported as successful when there is nothing to send
        var success = true
        // Sends only when base URL, device id time and client secret are all non-empty; otherwise
        // nothing is sent and success stays true.
        if (baseUrl.isNotEmpty() && deviceIdTime.isNotEmpty() && clientSecret.isNotEmpty()) {
            val url = baseUrl + "/forget-me/"
            // Reset before the request so that any exception thrown while building or posting
            // leaves the result as failure.
            success = false

            try {
                val data = JSONObject()
                data.put("device_id_time", deviceIdTime)
                data.put("package_name", packageName)
                data.put("app_vrs_code", appVersionCode)
                data.put("dc_vrs_code", dcVersionCode)

                val dataString = data.toString()

                success = HttpPoster.post(
                    url,
                    mapOf(
                        "Accept" to "*/*",
                        "Content-Encoding" to "gzip",
                        "X-CLIENT-ID" to clientId,
                        "X-CLIENT-SECRET" to clientSecret
                    ),
                    dataString
                )
            } catch (ex: Exception) { }
        }

        // Reached on every path, including skipped and failed requests.
        callback.onStateChanged(success)
    }
}
