/*
 * Builds a ServerConfig from a DownloadConfig in three passes (download, upload, then latency
 * fields) and then sets the server selection method from the details. Each copy helper returns
 * early when details is null, so parse reaches them only after its own null check. Endpoint lists
 * are rebuilt as new Endpoint objects. The latency pass sends six network type numbers through
 * CurrentSdkUtils.forNetworkType to pick one typeValue field for each threshold.
 */
package app.pipeline.bundle

import app.util.CurrentSdkUtils
import app.sdk.holder.Endpoint
import app.sdk.core.speedtest.server.ServerConfig
import app.sdk.model.ConfigDetails
import app.sdk.model.DownloadConfig
import app.sdk.holder.logging.ErrorReporter
import com.raltatia.sdk.common.configurations.ServerSelectionMethod
import app.sdk.parser.ConfigParser
import java.util.Locale

/**
 * Maps a DownloadConfig payload to a ServerConfig. It returns null when the payload or its details
 * are null, or when mapping fails.
 */
class ServerConfigParser(private val errorReporter: ErrorReporter) : ConfigParser<DownloadConfig?, ServerConfig?> {

    override fun parse(config: DownloadConfig?): ServerConfig? {
        return if (config?.details != null) {
            // Any exception is reported and turns the result into null instead of propagating. An
            // unknown selection method name is one such case.
            try {
                ServerConfig().apply {
                    // The three helpers write separate fields, so their order does not change the
                    // result.
                    copyDownloadFields(config, this)
                    copyUploadFields(config, this)
                    copyLatencyFields(config, this)
                    // Upper-cased with Locale.US, so the enum lookup does not depend on the device
                    // locale (a Turkish locale would change "i").
                    selectionMethod =
                            ServerSelectionMethod.valueOf(
                                    config.details.selectionMethod.uppercase(Locale.US)
                            )
                }
            } catch (exc: Exception) {
                // The partly filled ServerConfig built inside apply is dropped; only the reporter
                // sees the exception.
                errorReporter.report(exc)
                null
            }
        } else {
            null
        }
    }

    fun copyLatencyFields(config: DownloadConfig, serverConfig: ServerConfig) {
        with(config) {
            // Each copy helper does nothing without details, so it is safe to call on its own.
            if (details == null) return
            serverConfig.apply {
                tertiaryEndpoints = details.tertiaryEndpoints.convert()
                // Ping settings come straight from the payload root, while endpoints and
                // thresholds come from details.
                numPings = config.numPings
                pingMaxDuration = config.pingMaxDuration
                pingTimeout = config.pingTimeout
                pingWaitTime = config.pingWaitTime
                // Each field gets the details value for the network generation of that network type
                // number. Different numbers may resolve to the same value.
                unknownThreshold = generationValue(details, 0)
                twoGThreshold = generationValue(details, 1)
                twoPoint5GThreshold = generationValue(details, 2)
                threeGThreshold = generationValue(details, 3)
                threePoint5GThreshold = generationValue(details, 8)
                fourGThreshold = generationValue(details, 13)
            }
        }
    }

    /** Picks the details value that belongs to the network generation of the given network type. */
    private fun generationValue(details: ConfigDetails, networkType: Int): Int =
        when (CurrentSdkUtils.forNetworkType(networkType).ordinal) {
            // Only ordinals 0–5 are handled. Any other ordinal throws, which parse() reports and
            // turns into null.
            0 -> details.typeValue0
            // The branch follows the ordinal of the generation, not the network type number: 13
            // yields typeValue3 only if its generation has ordinal 3.
            1 -> details.typeValue1
            2 -> details.typeValue2
            3 -> details.typeValue3
            4 -> details.typeValue4
            5 -> details.typeValue5
            else -> throw NoWhenBranchMatchedException()
        }

    fun copyUploadFields(config: DownloadConfig, serverConfig: ServerConfig) {
        with(config) {
            if (details == null) return
            serverConfig.apply {
                // Durations, thread count and timeout are copied as they are, with no range
                // checks.
                uploadDurationBg = config.uploadDurationBg
                secondaryEndpoints = details.secondaryEndpoints.convert()
                uploadDurationFg = config.uploadDurationFg
                uploadThreads = config.uploadThreads
                uploadTimeout = config.uploadTimeout
                // A null threshold is stored as 0L.
                uploadThresholdInKilobytes = config.uploadThresholdInKilobytes ?: 0L
            }
        }
    }

    fun copyDownloadFields(config: DownloadConfig, serverConfig: ServerConfig) {
        with(config) {
            if (details == null) return

            serverConfig.apply {
                // Durations, thread count and timeout are copied as they are, with no range
                // checks.
                downloadDurationBg = config.downloadDurationBg
                primaryEndpoints = details.primaryEndpoints.convert()
                downloadDurationFg = config.downloadDurationFg
                downloadThreads = config.downloadThreads
                downloadTimeout = config.downloadTimeout
                // A null threshold is stored as 0L.
                downloadThresholdInKilobytes = config.downloadThresholdInKilobytes ?: 0L
            }
        }
    }

    /**
     * A member extension, so it can only be called inside this class or with an instance of it in
     * scope.
     */
    fun List<Endpoint>.convert(): List<Endpoint> {
        // Keeps only host and port of each sample, in the original order.
        return map { Endpoint(it.host, it.port) }
    }
}
