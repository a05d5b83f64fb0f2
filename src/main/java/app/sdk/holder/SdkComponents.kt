/*
 * Holds the SDK's shared components in one object, with mutable slots that other code fills and
 * reads. The crash reporter is built lazily on first read. It is a SentryCrashReporter made from
 * the holder's context, settings and device id provider. It gets the holder's configRepository
 * before it is returned, so its logMessage can read the log level.
 */
package app.sdk.holder

import app.monitor.sdk.analytics.tracking.AnalyticsTracker
import app.sdk.crash.SentryCrashReporter
import app.sdk.parser.ConfigParser
import app.monitor.sdk.domain.secret.model.DataInfo
import app.monitor.sdk.domain.secret.model.SdkInfo
import app.monitor.storage.TaskInfoProvider
import app.monitor.sdk.holder.reporting.CrashReporter
import com.raltatia.sdk.domain.ConfigUpdater
import com.raltatia.sdk.domain.model.TaskInfo
import com.raltatia.sdk.domain.task.ConfigInitialiser

object SdkComponents : ComponentHolder() {
    /**
     * Exposes the object to Java callers as a static getter.
     */
    @JvmStatic val instance: SdkComponents get() = this

    private lateinit var _crashReporter: CrashReporter

    override val crashReporter: CrashReporter
        get() {
            if (!::_crashReporter.isInitialized) {
                _crashReporter = SentryCrashReporter(context, sdkSettings, deviceIdProvider)
                (_crashReporter as SentryCrashReporter).configRepository = configRepository
            }
            return _crashReporter
        }

    var taskInfoProvider: TaskInfoProvider? = null

    var dataInfoListener: ConfigParser<DataInfo, TaskInfo>? = null
    var sdkInfoListener: ConfigParser<SdkInfo, TaskInfo>? = null

    var configInitialiser: ConfigInitialiser? = null

    var configUpdater: ConfigUpdater? = null

    var analyticsTracker: AnalyticsTracker? = null
}
