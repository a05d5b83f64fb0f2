/*
 * ConfigJsonMapper.parse returns Success wrapping the config, or Failure with the exception's
 * message.
 */
package app.sdk.model

/**
 * The outcome of parsing a config document.
 */
sealed class ConfigResult : ConfigParameter {
    data class Success(val config: ApiConfig) : ConfigResult()
    data class Failure(val message: String) : ConfigResult()
}
