/*
 * Sends crashes and filtered log messages to Sentry through its static API. setupReportingContext
 * must run first: it initialises Sentry with the DSN from the held configuration and adds fixed
 * tags, and a missing, empty or invalid DSN skips all of this. configRepository is lateinit and
 * must be assigned before logMessage runs, because logMessage reads the configured log level from
 * it.
 */
package app.sdk.crash

import android.content.Context
import app.monitor.sdk.data.device.DeviceIdProvider
import app.monitor.storage.ConfigHolder
import app.monitor.storage.ConfigStore
import app.monitor.sdk.holder.reporting.CrashReporter
import com.raltatia.sdk.common.crash.LogLevel
import io.sentry.Sentry
import io.sentry.android.AndroidSentryClientFactory
import io.sentry.dsn.InvalidDsnException
import io.sentry.event.Event
import io.sentry.event.EventBuilder

internal class SentryCrashReporter(
    val context: Context, val sdkSettings: ConfigHolder, val deviceIdProvider: DeviceIdProvider
) : CrashReporter {

    lateinit var configRepository: ConfigStore

    override fun setupReportingContext() {
        val dsn = sdkSettings.configuration?.sentryUrl
        if (dsn.isNullOrEmpty().not()) {
            try {
                Sentry.init(dsn.toString(), AndroidSentryClientFactory(context))
                Sentry.getContext().apply {
                    addTag("device_id_time", deviceIdProvider.getDeviceIdTime())
                    addTag("ndc_vrs", "75.1.1")
                    addTag("sdk_type", "new_sdk")
                }
            } catch (e: InvalidDsnException) {
                // An invalid DSN leaves crash reporting uninitialised.
            }
        }
    }

    override fun reportCrash(e: Throwable?) {
        Sentry.capture(e)
    }

    override fun logMessage(logLevel: LogLevel, message: String?) {
        val configuredLogLevel =
            configRepository.getDefaultConfig()?.bundle?.loggingConfig?.logLevel ?: LogLevel.OFF
        // With the configured level IMPORTANT, a call at IMPORTANT is sent and a call at ALL is
        // dropped; when no log level is configured, it counts as OFF and nothing is sent.
        val shouldLog = when (configuredLogLevel) {
            LogLevel.OFF -> false
            LogLevel.ALL -> true
            LogLevel.IMPORTANT -> logLevel == LogLevel.IMPORTANT
        }
        if (shouldLog) Sentry.getStoredClient().let { client ->
            if (message != null) client.sendEvent(
                EventBuilder().apply {
                    event.message = message
                    // Every sent message uses the INFO level, whatever logLevel the caller passed.
                    event.level = Event.Level.INFO
                }
            )
        }
    }
}
