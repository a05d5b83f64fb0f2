package app.pipeline.bundle

import app.network.ConnectionType
import app.sdk.holder.Endpoint
import app.sdk.holder.ServerConfig
import app.sdk.model.ConfigDetails
import app.sdk.model.DownloadConfig
import app.sdk.model.NetworkSample
import app.sdk.reporting.ErrorReporter
import com.raltatia.sdk.common.configurations.ServerSelectionMethod
import sdk.secret.ConfigParser
import java.util.Locale

/**
 * Maps a DownloadConfig payload to a ServerConfig. It returns null when the payload or its details
 * are null, or when mapping fails.
 */
class TestResultMapper(private val errorReporter: ErrorReporter) : ConfigParser {

    override fun map(payload: Any?): Any? {
        val config = payload as DownloadConfig?
        return if (config?.details != null) {
            // Any exception is reported and turns the result into null instead of propagating. An
            // unknown selection method name is one such case.
            try {
                ServerConfig().apply {
                    copyCoreFields(config, this)
                    copyTimingFields(config, this)
                    copyNetworkFields(config, this)
                    // Upper-cased with Locale.US, so the enum lookup does not depend on the device
                    // locale (a Turkish locale would change "i").
                    selectionMethod =
                            ServerSelectionMethod.valueOf(
                                    config.details.selectionMethod.toUpperCase(Locale.US)
                            )
                }
            } catch (exc: Exception) {
                errorReporter.report(exc)
                null
            }
        } else {
            null
        }
    }

    fun copyNetworkFields(config: DownloadConfig, serverConfig: ServerConfig) {
        with(config) {
            // Each copy helper does nothing without details, so it is safe to call on its own.
            if (details == null) return
            serverConfig.apply {
                tertiaryEndpoints = details.tertiaryEndpoints.convert()
                retryCount = config.retryCount
                retryDelay = config.retryDelay
                protocol = config.protocol
                proxy = config.proxy
                // Each field gets the details value for the ConnectionType of that network type
                // number. Different numbers may resolve to the same value.
                value0 = mapConnectionTypeValue(details, 0)
                value1 = mapConnectionTypeValue(details, 1)
                value2 = mapConnectionTypeValue(details, 2)
                value3 = mapConnectionTypeValue(details, 3)
                value8 = mapConnectionTypeValue(details, 8)
                value13 = mapConnectionTypeValue(details, 13)
            }
        }
    }

    /** Picks the details value that belongs to the connection type of the given network type. */
    private fun mapConnectionTypeValue(details: ConfigDetails, networkType: Int): Int =
        when (ConnectionType.fromNetworkType(networkType).ordinal) {
            // Only ordinals 0–5 are handled. Any other ordinal throws, which map() reports and
            // turns into null.
            0 -> details.typeValue0
            1 -> details.typeValue1
            2 -> details.typeValue2
            3 -> details.typeValue3
            4 -> details.typeValue4
            5 -> details.typeValue5
            else -> throw NoWhenBranchMatchedException()
        }

    fun copyTimingFields(config: DownloadConfig, serverConfig: ServerConfig) {
        with(config) {
            if (details == null) return
            serverConfig.apply {
                region = config.region
                secondaryEndpoints = details.secondaryEndpoints.convert()
                fallbackHost = config.fallbackHost
                fallbackPort = config.fallbackPort
                timeoutMs = config.timeoutMs
                // A null lastUpdate is stored as 0L.
                lastUpdate = config.lastUpdate ?: 0L
            }
        }
    }

    fun copyCoreFields(config: DownloadConfig, serverConfig: ServerConfig) {
        with(config) {
            if (details == null) return

            serverConfig.apply {
                sourceId = config.sourceId
                primaryEndpoints = details.primaryEndpoints.convert()
                ipAddress = config.ipAddress
                deviceId = config.deviceId
                clientId = config.clientId
                // A null timestamp is stored as 0L.
                timestamp = config.timestamp ?: 0L
            }
        }
    }

    fun List<NetworkSample>.convert(): List<Endpoint> {
        // Keeps only host and port of each sample, in the original order.
        return map { Endpoint(it.host, it.port) }
    }
}
