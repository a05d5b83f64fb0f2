/*
 * Reads and writes string settings in one private SharedPreferences file and builds the client's
 * AppInfo from them.
 */
package app.sdk.holder

import android.content.Context
import app.sdk.model.AppInfo

/**
 * The SDK's own settings. The client credentials and endpoints live here; they are empty in the
 * app as shipped, so the SDK then reaches no server.
 */
class SdkSettings(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun store(key: String, value: String?) {
        // apply writes to disk asynchronously, but getString sees the new value at once.
        preferences.edit().putString(key, value).apply()
    }

    /** The client as configured, or null while no API endpoint is set. */
    fun appInfo(): AppInfo? {
        val api = getString(API_ENDPOINT, null)
        // An absent or empty endpoint means there is no client at all; the other keys matter only
        // once the endpoint is set.
        if (api.isNullOrEmpty()) return null
        // The non-null defaults make a missing key come back as an empty string, which the !! lets
        // through.
        return AppInfo(
            getString(CLIENT_HMAC, "")!!, getString(CLIENT_ID, "")!!, getString(CLIENT_SECRET, "")!!,
            getString(CLIENT_CODE, "")!!, getString(SENTRY_URL, "")!!, api, getString(DATA_ENDPOINT, "")!!
        )
    }

    companion object {
        const val PREFERENCES_NAME = "sdk_settings"
        const val API_ENDPOINT = "api_endpoint"
        const val DATA_ENDPOINT = "data_endpoint"
        const val CLIENT_ID = "client_id"
        const val CLIENT_SECRET = "client_secret"
        const val CLIENT_HMAC = "client_hmac"
        const val CLIENT_CODE = "client_code"
        const val SENTRY_URL = "sentry_url"
    }
}
