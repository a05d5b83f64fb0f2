package app.sdk.crash

import android.content.Context
import app.monitor.sdk.data.device.DeviceIdProvider
import app.monitor.storage.ConfigHolder
import app.monitor.storage.ConfigStore
import app.monitor.sdk.holder.reporting.CrashReporter
import com.raltatia.sdk.common.crash.LogLevel
import io.sentry.dsn.InvalidDsnException
import io.sentry.event.Event

internal class SentryCrashReporter(
    val context: Context, val sdkSettings: ConfigHolder, val deviceIdProvider: DeviceIdProvider
) : CrashReporter {

    lateinit var configRepository: ConfigStore

    override fun setupReportingContext() {
        val dsn = sdkSettings.configuration?.sentryUrl
        // A null or empty DSN skips setup, so crash reporting stays uninitialised.
        if (dsn.isNullOrEmpty().not()) {
            try {
                f.b.b.a(dsn.toString(), f.b.g.b(context))
                f.b.b.a().apply {
                    a("device_id_time", deviceIdProvider.getDeviceIdTime())
                    a("ndc_vrs", "75.1.1")
                    a("sdk_type", "new_sdk")
                }
            } catch (e: InvalidDsnException) {
                // An invalid DSN leaves crash reporting uninitialised.
            }
        }
    }

    override fun reportCrash(e: Throwable?) {
        f.b.b.a(e)
    }

    override fun logMessage(logLevel: LogLevel, message: String?) {
        // A missing config at any level falls back to OFF, so nothing is logged until logging is
        // configured.
        val configuredLogLevel =
            configRepository.getDefaultConfig()?.bundle?.loggingConfig?.logLevel ?: LogLevel.OFF
        // ALL sends every message; IMPORTANT sends only messages passed with LogLevel.IMPORTANT.
        val shouldLog = when (configuredLogLevel) {
            LogLevel.OFF -> false
            LogLevel.ALL -> true
            LogLevel.IMPORTANT -> logLevel == LogLevel.IMPORTANT
        }
        if (shouldLog) f.b.b.b().let { client ->
            if (message != null) client.a(
                f.b.n.a().apply {
                    a_4.message = message
                    // Sent at INFO whatever logLevel was passed in.
                    a_4.level = Event.Level.INFO
                }
            )
        }
    }
}
