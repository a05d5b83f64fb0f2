/*
 * Declares three reporting calls: set up the context, report a throwable and log a message at a
 * level.
 */
package app.monitor.sdk.holder.reporting

import com.raltatia.sdk.common.crash.LogLevel

/**
 * The SDK's crash reporting.
 */
interface CrashReporter {
    fun setupReportingContext()
    fun reportCrash(e: Throwable?)
    fun logMessage(logLevel: LogLevel, message: String?)
}
