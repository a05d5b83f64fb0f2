/*
 * Builds and holds the SDK's object graph for one application context. initialise first reads the
 * stored settings and config, then wires the task engine from them; the getters below hand the
 * finished parts to the SDK's commands and receivers. Most properties are lateinit and are set
 * only inside initialise, so any getter called before it throws. The engine's parts share single
 * instances of the entity store, trigger factory, task repository, completed and pending id stores
 * and network flag, so the planner, executor and scheduler all see the same state.
 */
package app.sdk.holder

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.job.JobScheduler
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import app.config.ConfigReader
import app.config.BackConfigInitialiser
import app.tasks.ExecutionContext
import app.tasks.ExecutionPlanner
import app.config.FrontConfigInitialiser
import app.tasks.TaskExecutor
import app.tasks.TaskScheduler
import app.jobs.CoreJobFactory
import app.jobs.SpeedJobFactory
import app.monitor.sdk.data.device.DeviceIdProvider
import app.monitor.sdk.data.uri.UriResolver
import app.monitor.sdk.holder.reporting.CrashReporter
import app.monitor.storage.ConfigHolder
import app.monitor.storage.DatabaseReceiverDataSource
import app.monitor.storage.DatabaseTaskDataSource
import app.monitor.storage.PendingTaskIds
import app.monitor.storage.PreferencesConfigStore
import app.monitor.storage.TaskConstants
import app.monitor.storage.TaskStore
import app.pipeline.bundle.PipelineTaskConverterApi21
import app.schedule.IntervalScheduleMechanism
import app.schedule.PeriodicScheduleMechanism
import app.schedule.AlarmScheduler
import app.schedule.JobSchedulerTrigger
import app.tasks.TriggerEvaluator
import app.sdk.api.SdkDependencies
import app.sdk.api.ThreadTrafficTagger
import app.sdk.callback.CallbackHolder
import app.sdk.callback.TriggerManager
import app.sdk.callback.TriggerRegistry
import app.sdk.core.data.database.mapper.TriggerRowMapper
import app.sdk.core.data.jobs.JobRegistry
import app.sdk.core.domain.mapper.BundleConverter
import app.sdk.job.TaskDefinitionMapper
import app.sdk.json.ConfigJsonMapper
import app.sdk.json.SdkConfigJsonMapper
import app.sdk.store.ContentResolverEntityStore
import app.sdk.store.DatabaseTaskRepository
import app.sdk.store.JobResultEntityMapper
import app.sdk.store.JobResultTable
import app.sdk.store.ReceiverEntityMapper
import app.sdk.store.ReceiverTable
import app.sdk.store.SdkContentProvider
import app.sdk.store.TriggerTable
import app.core.sdk.data.location.LocationManagerSource
import app.sdk.core.data.monitor.AppLifecycleMonitor
import app.sdk.core.data.monitor.ScreenMonitor
import app.sdk.core.domain.location.LocationValidator
import app.sdk.model.LocationConfig
import app.trigger.LifecycleListener
import app.trigger.TriggerFactory
import app.trigger.TriggerTableStore
import com.raltatia.sdk.data.trigger.TriggerType
import com.raltatia.sdk.domain.ConfigUpdater
import com.raltatia.sdk.domain.schedule.ScheduleMechanisms
import com.raltatia.sdk.domain.task.ConfigInitialiser
import connectivity.ServiceFactory
import java.util.concurrent.Executors
import jobs.schedule.data.JobScheduleData
import monitor.AtomicFlag
import monitor.BatteryChargingChecker
import monitor.CallStateMonitor
import monitor.DeviceShutdownMonitor
import monitor.BatteryLevelMonitor
import monitor.WifiConnectionMonitor
import monitor.LocationDistanceFilter
import monitor.LocationListenerRegistration
import monitor.WifiStateMonitor
import monitor.LocationStateSubscriber
import monitor.NetworkStateChecker
import monitor.DeviceBootMonitor
import monitor.ReceiverRegistry
import monitor.ConsentStore
import monitor.MeasurementRegistry
import sdk.secret.AppStateChecker
import sdk.secret.job.ResultReporter

/**
 * Creates the SDK's parts for the application context it is initialised with; a new
 * application context gives new parts.
 */
abstract class ComponentHolder {
    /**
     * It is read inside the logger and mapper lambdas each time they fire, not while they are
     * built.
     */
    abstract val crashReporter: CrashReporter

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
    lateinit var backConfigInitialiser: BackConfigInitialiser
        private set
    lateinit var dependencies: SdkDependencies
        private set
    lateinit var consentStore: ConsentStore
        private set
    lateinit var taskRepository: DatabaseTaskRepository
        private set
    lateinit var resultRepository: DatabaseTaskDataSource
        private set
    lateinit var triggerFactory: TriggerFactory
        private set
    lateinit var scheduler: TaskScheduler
        private set
    lateinit var resultReporter: ResultReporter
        private set
    lateinit var planner: ExecutionPlanner
        private set
    private lateinit var scheduleDataConverter: PipelineTaskConverterApi21
    private lateinit var jobRunner: app.schedule.TaskExecutor
    private lateinit var taskMapper: TaskDefinitionMapper
    private lateinit var evaluator: TriggerEvaluator
    /**
     * It is created with the holder, not in initialise, so it keeps its flag when initialise
     * rebuilds the graph for a new context.
     */
    val appVisibilityRepository = AppVisibilityRepository()

    /**
     * Synchronized so that two threads cannot wire two graphs at once; a second caller with the
     * same context sees the first caller's context and returns early.
     */
    @Synchronized
    fun initialise(context: Context) {
        // Everything is keyed on the application context, so passing an activity gives the same
        // result as passing the application.
        val appContext = context.applicationContext
        // This is an identity check: the same application context returns at once, while the first
        // call or a different context rebuilds every part below.
        if (::context.isInitialized && this.context === appContext) return
        this.context = appContext
        val settings = SdkSettings(appContext)
        // configuration is null while no API endpoint is stored (see SdkSettings.appInfo).
        sdkSettings = ConfigHolder(settings).apply { configuration = settings.appInfo() }
        deviceIdProvider = DeviceIdProvider(settings)
        // One mapper serves the config store and both config initialisers; its parse errors go to
        // the crash reporter.
        val configMapper = ConfigJsonMapper(SdkConfigJsonMapper { e -> crashReporter.reportCrash(e) })
        // load runs here, so the front initialiser and the task engine below receive a store that
        // is already loaded.
        configRepository = PreferencesConfigStore(appContext, configMapper).apply { load() }
        frontConfigInitialiser = FrontConfigInitialiser(configMapper, configRepository, TaskConstants())
        dependencies = ServiceFactory(ThreadTrafficTagger(DeviceInfo()))
        consentStore = ConsentStore(appContext.getSharedPreferences("sdk_consent", Context.MODE_PRIVATE))
        // This must come last, because the task engine takes sdkSettings, configRepository and
        // consentStore, which are set above.
        createTaskEngine(appContext, configMapper)
    }

    private fun createTaskEngine(context: Context, configMapper: ConfigJsonMapper) {
        val constants = TaskConstants()
        // Forwards each level and message to the crash reporter.
        val logger = SdkLogger { level, message -> crashReporter.logMessage(level, message) }
        // One content-resolver store, addressed through this app's provider authority, backs
        // results, tasks, triggers and receivers.
        val entityStore = ContentResolverEntityStore(context.contentResolver, UriResolver(SdkContentProvider.authority(context)))
        // One registry is shared by the speed jobs, the task mapper and the evaluator.
        val measurements = MeasurementRegistry()
        resultRepository = DatabaseTaskDataSource(entityStore, JobResultEntityMapper(), JobResultTable)
        // Built before the job factories and the mapper, which take its createTrigger and
        // wifiConnection.
        triggerFactory = createTriggerFactory(context)
        val coreJobs = CoreJobFactory(context, configRepository, sdkSettings, logger)
        val speedJobs = SpeedJobFactory(context, configRepository, measurements, coreJobs.cellInfoReader) { e -> crashReporter.reportCrash(e) }
        // configUpdater is passed as a lambda, so an updater is built only when called; by then
        // backConfigInitialiser, set at the end of this method, exists.
        val jobRegistry = JobRegistry({ configUpdater() }, coreJobs, speedJobs)
        taskMapper = TaskDefinitionMapper(jobRegistry, triggerFactory::createTrigger, resultRepository, measurements, consentStore)
        taskRepository = DatabaseTaskRepository(entityStore, taskMapper)
        val callbackHolder = CallbackHolder()
        val triggerManager = TriggerManager(
            TriggerTableStore(entityStore, TriggerRowMapper(triggerFactory), TriggerTable), taskRepository, callbackHolder,
            context, DatabaseReceiverDataSource(entityStore, ReceiverEntityMapper(), ReceiverTable), ReceiverRegistry()
        )
        val triggerRegistry = TriggerRegistry()
        val mechanisms = ScheduleMechanisms(IntervalScheduleMechanism(constants), PeriodicScheduleMechanism(constants))
        // One flag is shared by the planner, the executor and the scheduler.
        val networkFlag = AtomicFlag()
        // Completed task ids are kept in memory only; the set holds each id once however often a
        // task is saved.
        val completed = object : TaskStore {
            private val ids = HashSet<Long>()
            @Synchronized override fun save(task: app.tasks.Task) { ids.add(task.taskId) }
            @Synchronized override fun containsId(id: Long) = id in ids
            @Synchronized override fun clear() = ids.clear()
        }
        // Pending ids keep their order and duplicates; getIds returns a copy, so callers can
        // iterate without holding the lock while others add.
        val pending = object : PendingTaskIds {
            private val ids = ArrayList<Long>()
            @Synchronized override fun getIds(): List<Long> = ArrayList(ids)
            @Synchronized override fun add(id: Long) { ids.add(id) }
            @Synchronized override fun clear() = ids.clear()
        }
        val executionContext = ExecutionContext(
            constants, triggerFactory.wifiConnection, triggerFactory.createTrigger(TriggerType.APP_BACKGROUND)
        )
        planner = ExecutionPlanner(
            triggerRegistry, taskRepository, completed, constants, executionContext, resultRepository, consentStore,
            configRepository, mechanisms, networkFlag
        )
        scheduleDataConverter = PipelineTaskConverterApi21()
        // Turns schedule data into the Bundle that alarms and jobs carry; runScheduledTask
        // reverses it with the same converter.
        val toBundle = BundleConverter<JobScheduleData, Bundle> { scheduleDataConverter.toBundle(it) as Bundle }
        // The inner executor runs jobs on a cached thread pool and is kept as jobRunner for
        // jobExecutor and configReader. The !! calls throw if the platform returns no AlarmManager
        // or JobScheduler.
        val executor = TaskExecutor(
            AlarmScheduler(context, DeviceInfo(), context.getSystemService(AlarmManager::class.java)!!, toBundle),
            app.schedule.TaskExecutor(Executors.newCachedThreadPool(), constants).also { jobRunner = it },
            JobSchedulerTrigger(context, DeviceInfo(), context.getSystemService(JobScheduler::class.java)!!, toBundle),
            planner, taskRepository, networkFlag
        )
        evaluator = TriggerEvaluator(
            triggerFactory, jobRegistry, resultRepository, constants, configRepository, measurements, consentStore,
            taskMapper, logger
        )
        resultReporter = ResultReporter()
        // backConfigInitialiser takes the scheduler, so the scheduler is built first.
        scheduler = TaskScheduler(
            context, AppStateChecker(context, context.getSystemService(ActivityManager::class.java)!!), executor,
            taskRepository, completed, pending, planner, triggerRegistry, triggerManager, callbackHolder, resultReporter,
            evaluator, constants, consentStore, mechanisms, networkFlag, logger
        )
        backConfigInitialiser = BackConfigInitialiser(
            context, configMapper, taskMapper, configRepository, scheduler, taskRepository, triggerManager, constants
        )
    }

    /**
     * One network checker and one location source are shared by the monitors built on them; the
     * validator both filters locations and goes to the factory.
     */
    private fun createTriggerFactory(context: Context): TriggerFactory {
        val network = NetworkStateChecker(
            DeviceInfo(), context.getSystemService(WifiManager::class.java),
            context.getSystemService(ConnectivityManager::class.java)
        )
        val location = LocationManagerSource(context)
        val validator = LocationValidator(LOCATION_CONFIG)
        return TriggerFactory(
            WifiStateMonitor(network), DeviceBootMonitor(), DeviceShutdownMonitor(),
            LifecycleListener(AppLifecycleMonitor(context)), WifiConnectionMonitor(network),
            BatteryChargingChecker(context), BatteryLevelMonitor(context), ScreenMonitor(context), CallStateMonitor(context),
            LocationStateSubscriber(location), LocationDistanceFilter(location, validator),
            LocationListenerRegistration(location), validator
        )
    }

    /**
     * Builds a new updater on each call from the current parts; before initialise, its lateinit
     * reads throw.
     */
    fun configUpdater(): ConfigUpdater =
        ConfigUpdater(frontConfigInitialiser, backConfigInitialiser, dependencies.downloader, sdkSettings)

    /** The Wi-Fi connection monitor, which the Wi-Fi receiver refreshes. */
    fun getWifiConnectionMonitor(): WifiConnectionMonitor = triggerFactory.wifiConnection

    /** The Wi-Fi on/off monitor, which the Wi-Fi receiver refreshes. */
    fun getWifiStateMonitor(): WifiStateMonitor = triggerFactory.wifiState


    /** The parts the UDP test job reads its settings and runs its timer with. */
    fun configReader(): ConfigReader = ConfigReader(
        context, DeviceInfo(), TaskConstants(), resultRepository, getWifiStateMonitor().network, scheduler,
        resultReporter, sdkSettings, jobRunner, configRepository
    )

    /**
     * Returns a new controller on each call; it parses back-config tasks with the same taskMapper
     * that the repository uses.
     */
    fun taskController(): TaskController = TaskController(scheduler, configRepository, taskMapper)

    // The parts the SDK's commands (app.command) ask for.
    fun application(): Context = context
    fun taskScheduler(): TaskScheduler = scheduler
    fun jobExecutor(): app.schedule.TaskExecutor = jobRunner
    fun configInitialiser(): ConfigInitialiser = backConfigInitialiser
    fun configPreparer(): PreferencesConfigStore = configRepository
    fun consentRepository(): ConsentStore = consentStore
    /** Whether the SDK is enabled; the same setting as collectionSettings. */
    fun sdkStatus(): PreferencesConfigStore = configRepository
    fun collectionSettings(): PreferencesConfigStore = configRepository
    fun deviceIdTimeStore(): DeviceIdProvider = deviceIdProvider
    /** Builds tasks: the current back config, its task mapper, triggers, jobs and repositories. */
    fun taskFactory(): TriggerEvaluator = evaluator

    private companion object {
        /** Locations count for 10 minutes, are asked for every minute and improve by 100 m. */
        val LOCATION_CONFIG = LocationConfig(600_000L, 60_000L, 100L, 30_000L)
    }

    /** Runs the task that an alarm's or a job's schedule data names, or every due task when none is stored. */
    fun runScheduledTask(data: Bundle?) {
        // A null bundle gives a null name; otherwise the bundle is decoded by the converter that
        // encoded it.
        val name = data?.let { (scheduleDataConverter.fromBundle(it) as JobScheduleData).jobName }
        val task = name?.let { taskRepository.findByName(it) }
        // Starts every due task instead when there is no bundle or when no stored task has that
        // name.
        if (task != null) scheduler.runTask(task) else scheduler.startAll()
    }
}
