/*
 * Plain data for a parsed config document. ApiConfig holds the top-level fields that
 * ConfigJsonMapper reads and writes, ConfigBundle holds its optional parts, each null when the
 * document lacks them, and LoggingConfig holds the single log level.
 */
package app.sdk.model

import app.sdk.core.domain.model.TaskDefinition
import com.raltatia.sdk.common.crash.LogLevel
import com.raltatia.sdk.domain.model.SdkConfig

/**
 * A config as the SDK's API serves it (front or back); the hash tells versions apart.
 */
data class ApiConfig(
    val id: Long,
    val mcc: Int,
    val mnc: Int,
    val hash: String,
    val timestamp: Long,
    val bundle: ConfigBundle
)

/** The front config carries sdkConfig; the back config carries the tasks (jobConfigs), their UDP test and their speed test. */
data class ConfigBundle(
    val sdkConfig: SdkConfig?,
    val loggingConfig: LoggingConfig?,
    val jobConfigs: List<TaskDefinition>? = null,
    val packetConfig: PacketConfig? = null,
    val testConfig: TestConfig? = null,
    val downloadConfig: DownloadConfig? = null
)

data class LoggingConfig(val logLevel: LogLevel)
