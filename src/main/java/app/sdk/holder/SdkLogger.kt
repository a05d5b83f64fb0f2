/*
 * A fun interface, so a lambda supplies report; log only forwards to it.
 */
package app.sdk.holder

import com.raltatia.sdk.common.crash.LogLevel

/** Logs the task engine's messages at a level. */
fun interface SdkLogger {
    fun report(level: LogLevel, message: String)

    fun log(level: LogLevel, message: String) = report(level, message)
}
