/*
 * Success defaults to an empty byte array, and ErrorResult's message defaults to its cause's
 * toString, or null when there is no cause.
 */
package app.sdk.api

/**
 * The outcome of a transfer or a config update: success with the bytes read, not modified, a
 * network failure, or an error with its cause.
 */
sealed class ConfigError {
    class Success(val bytes: ByteArray = ByteArray(0)) : ConfigError()
    object NotModified : ConfigError()
    object Failure : ConfigError()
    data class ErrorResult(val exception: Throwable? = null, val message: String? = exception?.toString()) : ConfigError()
}
