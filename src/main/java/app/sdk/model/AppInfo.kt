package app.sdk.model

/**
 * The SDK client's credentials and endpoints.
 */
data class AppInfo(
    val hmac: String,
    val id: String,
    val secret: String,
    val code: String,
    val sentryUrl: String,
    val apiEndpoint: String,
    val dataEndpoint: String
)
