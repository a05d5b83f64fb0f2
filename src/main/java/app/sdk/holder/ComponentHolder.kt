package app.sdk.holder

import android.content.Context
import app.config3.FrontConfigInitialiser
import app.monitor.sdk.data.device.DeviceIdProvider
import app.monitor.sdk.holder.reporting.ErrorReporter
import app.monitor.storage.ConfigHolder
import app.monitor.storage.PreferencesConfigStore
import app.monitor.storage.TaskConstants
import app.sdk.api.SdkDependencies
import app.sdk.api.ThreadTrafficTagger
import app.sdk.json.ConfigJsonMapper
import app.sdk.json.SdkConfigJsonMapper
import connectivity.ServiceFactory
import monitor.ConsentStore

/**
 * Creates the SDK's parts for the application context it is initialised with; a new
 * application context gives new parts.
 */
abstract class ComponentHolder {
    abstract val crashReporter: ErrorReporter

    lateinit var context: Context
        private set
    lateinit var sdkSettings: ConfigHolder
        private set
    lateinit var deviceIdProvider: DeviceIdProvider
        private set
    lateinit var configRepository: PreferencesConfigStore
        private set
    lateinit var frontConfigInitialiser: FrontConfigInitialiser
        private set
    lateinit var dependencies: SdkDependencies
        private set
    lateinit var consentStore: ConsentStore
        private set

    @Synchronized
    fun initialise(context: Context) {
        val appContext = context.applicationContext
        if (::context.isInitialized && this.context === appContext) return
        this.context = appContext
        val settings = SdkSettings(appContext)
        sdkSettings = ConfigHolder(settings).apply { configuration = settings.appInfo() }
        deviceIdProvider = DeviceIdProvider(settings)
        val configMapper = ConfigJsonMapper(SdkConfigJsonMapper { e -> crashReporter.reportCrash(e) })
        configRepository = PreferencesConfigStore(appContext, configMapper)
        frontConfigInitialiser = FrontConfigInitialiser(configMapper, configRepository, TaskConstants())
        dependencies = ServiceFactory(ThreadTrafficTagger(DeviceInfo()))
        consentStore = ConsentStore(appContext.getSharedPreferences("sdk_consent", Context.MODE_PRIVATE))
    }
}
