/*
 * Wires the SDK's storage, config, device-state, location and scheduling objects together through
 * Kotlin lazy values, so objects are built in the order of first use rather than file order.
 * getApplication throws until setApplication has run, and every value that needs the Application
 * pulls it from there. Two single-thread executors keep command work apart from the stores' disk
 * writes, and a HandlerThread hosts the location validator. Objects built early report errors
 * through a forwarding object that looks up the subclass's crash reporter on each call. Subclasses
 * supply that crash reporter and the front config updater.
 */
package app.device

import android.app.Application
import android.content.Context
import android.location.LocationManager
import android.os.Handler
import android.os.HandlerThread
import app.broadcast.ReceiverFactory
import app.config.json.ConfigJsonConverter
import app.crypto.Base64Codec
import app.crypto.Cryptor
import app.crypto.EncoderHolder
import app.crypto.SecretCodec
import app.datasource.DeviceLocationJsonMapper
import app.datasource.FusedLocationSource
import app.datasource.LocationMapper
import app.job.JobResultProcessor
import app.location.ActivityLifecycleTracker
import app.location.ChargingStateMonitor
import app.location.ConfigHolder
import app.location.ConsentStorage
import app.location.DeviceIdProvider
import app.location.ExpiringLocationListener
import app.location.LocationRepository
import app.location.LocationUpdateListener
import app.location.NetworkConnectivityMonitor
import app.location.NetworkStateChecker
import app.location.ReceiverRegistry
import app.location.ScreenStateMonitor
import app.location.SdkConfigRepository
import app.location.TelephonyStateSensor
import app.location.WifiStateMonitor
import app.location.monitor.LocationValidator
import app.mapper.ConfigTaskMapper
import app.mapper.JobResultRowMapper
import app.mapper.ReceiverRowMapper
import app.mapper.TaskRowMapper
import app.mapper.ReceiverTypeMapperBase
import app.maps.metric.JobFactory
import app.permission.AndroidPermissionChecker
import app.receiver.database.table.ReceiverTable
import app.receiver.manager.ReceiverManager
import app.receiver.store.BootTimeTracker
import app.receiver.store.JobResultRepository
import app.receiver.store.ReceiverRepositoryImpl
import app.receiver.store.SettingsStore
import app.receiver.store.TaskStore
import app.schedule.FixedWindowMechanism
import app.schedule.MechanismSelector
import app.schedule.RollingWindowMechanism
import app.schedule.ScheduleCallbacks
import app.scheduling.ExecutionDecider
import app.scheduling.TaskScheduler
import app.scheduling.PipelineSelector
import app.scheduling.TaskPipelines
import app.sdk.core.ApiSecretsLoader
import app.sdk.core.FrontConfigUpdater
import app.sdk.core.common.sensor.SensorDataSource
import app.sdk.core.crash.CrashCatcher
import app.sdk.core.domain.data.table.JobResultTable
import app.sdk.core.domain.data.table.TaskInfoTable
import app.sdk.core.network.ConfigFetcher
import app.sdk.core.platform.storage.version.DatabaseUpgrader
import app.sdk.core.platform.uri.SdkProviderUris
import app.sdk.data.network.NetworkConfig
import app.sensor.AppStateListener
import app.settings.level.Severity
import app.settings.storage.KeyValueStore
import app.storage.ContentRepository
import app.storage.DatabaseHelper
import app.stubs.LocationManagerFusedClient
import app.task.data.TaskDataBundleMapper
import app.task.data.TaskDataPersistableBundleMapper
import app.task.scheduling.AlarmTaskScheduler
import app.task.scheduling.ExecutorTaskScheduler
import app.task.scheduling.JobSchedulerTaskScheduler
import app.task.scheduling.SchedulerDependencies
import app.task.trigger.TriggerFactory
import task.binder.BinderHolder
import task.trigger.TriggerChecker
import task.trigger.TriggerManager
import task.trigger.TriggerMonitor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

/**
 * The SDK's one container: each getter builds its collaborator from the other getters on the
 * first call and hands the same instance on after that. [setApplication] must run first.
 */
abstract class SdkComponents {

    /**
     * Stays null until setApplication; a later call replaces it only for lazy values that are not
     * yet built.
     */
    private var application: Application? = null

    /**
     * The crash catcher that DataCollector installs, built once on the first start.
     */
    var _crashCatcher: CrashCatcher? = null

    fun setApplication(application: Application) {
        this.application = application
    }

    /**
     * A lazy value first read before setApplication fails here, and because lazy does not cache a
     * thrown exception, the same value can still be built on a later read.
     */
    fun getApplication(): Application = application
        ?: throw IllegalStateException("No application: DataCollector.initialize sets it first")

    abstract fun getCrashReporter(): app.device.reporting.CrashReporter

    /**
     * Runs [work] on the SDK's own thread, one piece of work after the other; with [wait] the
     * caller blocks until it has run and gets its failure.
     */
    fun execute(wait: Boolean, work: () -> Unit) {
        // submit wraps the work in a Future, and get blocks and rethrows its failure as
        // ExecutionException. A call with wait from work already running on this executor would
        // never return, because the single thread would be waiting on itself.
        if (wait) {
            commandExecutor.value.submit(work).get()
        } else {
            // Without wait, a failure of the work goes to the executor thread's uncaught-exception
            // handler and not to the caller.
            commandExecutor.value.execute(work)
        }
    }

    /**
     * The start from the app's own process: [onReady] (which loads the secrets) runs on the
     * SDK's thread.
     */
    fun setup(wait: Boolean, onReady: () -> Unit) = execute(wait, onReady)

    /**
     * A single thread runs all command work in submission order. StartupHandler queues the session
     * start on this same executor, so the start runs after the command that queued it. The default
     * synchronized lazy means concurrent first reads still create just one executor.
     */
    private val commandExecutor = lazy { Executors.newSingleThreadExecutor() }

    // Disk writes of the stores, off the caller's thread
    private val storageExecutor = lazy<ExecutorService> { Executors.newSingleThreadExecutor() }

    private val deviceSdk = lazy { DeviceSdk() }
    fun sdkChecker(): DeviceSdk = deviceSdk.value

    private val platformInfo = lazy { PlatformInfo(sdkChecker()) }
    fun platformInfo(): PlatformInfo = platformInfo.value

    private val binderHolder = lazy { BinderHolder() }
    fun binderHolder(): BinderHolder = binderHolder.value

    /**
     * Hands each call on to the crash reporter, built at that call. Collaborators made before the
     * start has loaded the API secrets take this one, so the crash reporter is not built (and its
     * crash service not set up) before the secrets are there.
     */
    private val deferredCrashReporter = object : app.settings.level.CrashReporter {
        // Nothing is cached here: each log or report call asks getCrashReporter again, so the
        // subclass decides whether that is one instance.
        override fun log(logLevel: Severity, message: String?) = getCrashReporter().log(logLevel, message)

        override fun report(e: Throwable) = getCrashReporter().report(e)
    }

    private val keyValueStore = lazy {
        // Most of the stores below sit on this key-value store, so it is usually among the first
        // values built and needs the Application by then.
        KeyValueStore(getApplication(), KEY_VALUE_STORE_FILE, HashMap(), storageExecutor.value)
            .apply { setErrorCallback(deferredCrashReporter) }
    }
    fun getKeyValueStore(): KeyValueStore = keyValueStore.value

    private val dateTimeRepository = lazy { BootTimeTracker(getKeyValueStore()) }
    fun getDateTimeRepository(): BootTimeTracker = dateTimeRepository.value

    private val deviceIdProvider = lazy { DeviceIdProvider(getKeyValueStore(), getDateTimeRepository()) }
    fun getDeviceIdProvider(): DeviceIdProvider = deviceIdProvider.value

    private val consentStore = lazy {
        // Consent is kept in its own private SharedPreferences file, apart from the key-value
        // store file.
        ConsentStorage(getApplication().getSharedPreferences(CONSENT_PREFERENCES, Context.MODE_PRIVATE))
    }
    fun consentStore(): ConsentStorage = consentStore.value

    private val secureInfoRepository = lazy { SettingsStore(getKeyValueStore()) }
    fun getSecureInfoRepository(): SettingsStore = secureInfoRepository.value

    /**
     * One Cryptor instance is shared by the loader and its SecretCodec below, while each
     * Base64Codec is a fresh instance.
     */
    private val cryptor = lazy { Cryptor(Base64Codec(), EncoderHolder(Base64Codec())) }

    /**
     * The codec's errors go through the deferred reporter, and the loader is given the
     * SettingsStore built on the key-value store.
     */
    private val apiSecretsLoader = lazy {
        ApiSecretsLoader(cryptor.value, SecretCodec(Base64Codec(), cryptor.value, deferredCrashReporter),
            getSecureInfoRepository())
    }
    fun apiSecretsLoader(): ApiSecretsLoader = apiSecretsLoader.value

    private val configMapper = lazy { ConfigJsonConverter() }
    fun getConfigMapper(): ConfigJsonConverter = configMapper.value

    private val configRepository = lazy {
        // This store shares the storage executor with the key-value store, so their disk work runs
        // one task after another on one thread.
        SdkConfigRepository(getKeyValueStore(), getConfigMapper(), storageExecutor.value)
    }
    fun getConfigRepository(): SdkConfigRepository = configRepository.value

    /**
     * The tables are reached through the ContentResolver and the SDK's provider URIs rather than
     * through the DatabaseHelper object.
     */
    private val dataSource = lazy { ContentRepository(getApplication().contentResolver, SdkProviderUris(getApplication())) }
    fun getDataSource(): ContentRepository = dataSource.value

    private val taskTable = lazy { TaskInfoTable(TaskInfoTable.SCHEDULED_TASKS) }
    fun getTaskTable(): TaskInfoTable = taskTable.value

    /**
     * There are two TaskInfoTable instances over different tables, one for scheduled tasks and one
     * for running tasks.
     */
    private val activeTaskTable = lazy { TaskInfoTable(TaskInfoTable.CURRENTLY_RUNNING_TASKS) }
    fun getActiveTaskTable(): TaskInfoTable = activeTaskTable.value

    private val jobResultTable = lazy { JobResultTable() }
    fun getJobResultTable(): JobResultTable = jobResultTable.value

    private val receiverTable = lazy { ReceiverTable() }

    /**
     * The SDK's database with every table above; its content provider opens it.
     */
    private val databaseHelper = lazy {
        // DatabaseHelper and DatabaseUpgrader receive this same list instance, in this order.
        val tables = listOf(getTaskTable(), getActiveTaskTable(), getJobResultTable(), receiverTable.value)
        DatabaseHelper(getApplication(), DATABASE_VERSION, tables, DatabaseUpgrader(tables), getKeyValueStore())
    }
    fun getDatabaseHelper(): DatabaseHelper = databaseHelper.value

    /**
     * One permission checker is shared by the location source and the location repository.
     */
    private val permissionChecker = lazy { AndroidPermissionChecker(getApplication()) }

    private val downloadRepository = lazy { ConfigFetcher(getSecureInfoRepository()) }
    fun getDownloadRepository(): ConfigFetcher = downloadRepository.value

    private val downloadSettings = lazy { NetworkConfig() }
    fun getDownloadSettings(): NetworkConfig = downloadSettings.value

    abstract fun getFrontConfigUpdater(): FrontConfigUpdater

    // The device-state sources that the triggers and the broadcast receivers tell of changes
    private val screenStateMonitor = lazy {
        ScreenStateMonitor(sdkChecker(), systemService(Context.POWER_SERVICE), systemService(Context.WINDOW_SERVICE))
    }
    private val chargingStateMonitor = lazy { ChargingStateMonitor(getApplication()) }
    /**
     * One NetworkStateChecker backs both the connectivity monitor and the Wi-Fi monitor.
     */
    private val networkStateChecker = lazy {
        NetworkStateChecker(sdkChecker(), systemService(Context.WIFI_SERVICE), systemService(Context.CONNECTIVITY_SERVICE))
    }
    private val networkConnectivityMonitor = lazy { NetworkConnectivityMonitor(networkStateChecker.value) }
    private val wifiStateMonitor = lazy { WifiStateMonitor(networkStateChecker.value) }
    private val telephonyStateSensor = lazy { TelephonyStateSensor() }
    private val appStateListener = lazy { AppStateListener(ActivityLifecycleTracker(getApplication())) }

    // Location: the fused client stand-in over the system's LocationManager
    private val locationSettingsRepository = lazy { ConfigHolder() }
    // LocationValidator's Handler takes the Looper of the thread that builds it: it is built on
    // this thread, whose Looper keeps running, so its expiry tasks run.
    private val locationThread = lazy { HandlerThread("sdk-location").apply { start() } }
    private val locationValidator = lazy {
        // Both repositories are read here on the calling thread, so neither lazy value is first
        // built on the location thread.
        val dateTimeRepository = getDateTimeRepository()
        val configRepository = getConfigRepository()
        val build = FutureTask { LocationValidator(dateTimeRepository, configRepository) }
        // post queues the FutureTask on the location thread's Looper, and the validator is
        // constructed there.
        Handler(locationThread.value.looper).post(build)
        // get blocks the caller until the looper thread has run the task and returns the
        // validator; a constructor failure comes back as ExecutionException. Reached from the
        // location thread itself, this would never return.
        build.get()
    }
    private val locationRepository = lazy {
        // One LocationManager backs both LocationManagerFusedClient and FusedLocationSource's own
        // provider checks.
        val locationManager: LocationManager = systemService(Context.LOCATION_SERVICE)
        val locationDataSource = FusedLocationSource(LocationManagerFusedClient(locationManager), permissionChecker.value,
            locationSettingsRepository.value, LocationMapper(), locationManager, getConfigRepository())
        // The ConfigHolder given to the source is the same instance the repository gets. Locations
        // are stored through the storage executor and the key-value store as JSON from
        // DeviceLocationJsonMapper.
        LocationRepository(storageExecutor.value, locationDataSource, locationSettingsRepository.value,
            permissionChecker.value, getKeyValueStore(), DeviceLocationJsonMapper(), locationValidator.value)
    }

    private val triggerFactory = lazy {
        // The first read of the trigger factory builds every device-state source and the whole
        // location stack, including the location thread.
        TriggerFactory(screenStateMonitor.value, chargingStateMonitor.value, networkConnectivityMonitor.value,
            wifiStateMonitor.value, telephonyStateSensor.value, appStateListener.value,
            LocationUpdateListener(locationRepository.value, locationValidator.value),
            ExpiringLocationListener(locationRepository.value), locationValidator.value)
    }

    private val receiverManager = lazy {
        // The receivers get the same monitor instances as the triggers, so state set by a
        // broadcast lands in the objects the triggers were built with.
        ReceiverManager(getApplication(),
            ReceiverFactory(screenStateMonitor.value, chargingStateMonitor.value, networkConnectivityMonitor.value,
                wifiStateMonitor.value, telephonyStateSensor.value),
            ReceiverRepositoryImpl(getDataSource(), ReceiverRowMapper(), receiverTable.value),
            ReceiverRegistry(), ReceiverTypeMapperBase())
    }
    fun receiverManager(): ReceiverManager = receiverManager.value

    // Scheduling
    private val jobResultRepository = lazy {
        // Job results go through the ContentRepository with the same JobResultTable instance that
        // the database helper gets.
        JobResultRepository(getDataSource(), JobResultRowMapper(), getJobResultTable())
    }
    private val jobFactory = lazy { JobFactory(getDateTimeRepository(), jobResultRepository.value) }

    /**
     * ConfigTaskMapper gets the same trigger factory, job factory, result repository and boot time
     * tracker as SchedulerDependencies itself.
     */
    val taskFactory: SchedulerDependencies by lazy {
        SchedulerDependencies(triggerFactory.value, jobFactory.value, jobResultRepository.value, getDateTimeRepository(),
            getConfigRepository(),
            ConfigTaskMapper(triggerFactory.value, jobFactory.value, jobResultRepository.value, getDateTimeRepository()),
            deferredCrashReporter)
    }

    private val taskStore = lazy {
        // TaskStore gets both task tables, running and scheduled, and its row mapper takes the job
        // and trigger factories.
        TaskStore(getDataSource(), TaskRowMapper(jobFactory.value, triggerFactory.value, jobResultRepository.value),
            getActiveTaskTable(), getTaskTable())
    }

    /**
     * The long pipeline is JobScheduler where the platform has it and the config asks for it,
     * and AlarmManager otherwise; the short one runs tasks on threads of its own.
     */
    val jobScheduler: TaskScheduler by lazy {
        val dateTimeRepository = getDateTimeRepository()
        val application = getApplication()
        // The choice is made once, on first read, so a later change of the config flag does not
        // switch the pipeline of this instance. On API 21 with the flag off, for example, the
        // result is AlarmTaskScheduler.
        val longPipeline = if (platformInfo().supportsJobScheduler() && getConfigRepository().isJobSchedulerEnabled()) {
            JobSchedulerTaskScheduler(application, systemService(Context.JOB_SCHEDULER_SERVICE), TaskDataPersistableBundleMapper)
        } else {
            AlarmTaskScheduler(application, systemService(Context.ALARM_SERVICE), TaskDataBundleMapper)
        }
        // One MechanismSelector is shared by ExecutionDecider and TaskScheduler, and both of its
        // mechanisms use the same boot time tracker.
        val scheduleMechanisms = MechanismSelector(RollingWindowMechanism(dateTimeRepository), FixedWindowMechanism(dateTimeRepository))
        // triggerChecker and triggerMonitor are each passed to two users below, so those users
        // share one instance.
        val triggerChecker = TriggerChecker()
        val triggerMonitor = TriggerMonitor()
        val executionDecider = ExecutionDecider(taskStore.value, consentStore(), triggerChecker, scheduleMechanisms)
        // The short pipeline's cached thread pool is created here and kept by nothing else; it
        // adds threads as concurrent tasks need them.
        val pipelines = TaskPipelines(ExecutorTaskScheduler(Executors.newCachedThreadPool(), dateTimeRepository),
            longPipeline, executionDecider, taskStore.value, PipelineSelector(dateTimeRepository))
        // TriggerManager gets receiverManager(), the same ReceiverManager that the monitoring
        // service registers and unregisters.
        TaskScheduler(pipelines, taskStore.value, executionDecider, triggerChecker,
            TriggerManager(SensorDataSource(), triggerMonitor, receiverManager(), taskStore.value), triggerMonitor,
            ScheduleCallbacks(), JobResultProcessor(binderHolder()), taskFactory, dateTimeRepository, consentStore(),
            scheduleMechanisms)
    }

    val monitoringService: MonitoringService by lazy { MonitoringService(receiverManager()) }

    /**
     * The subclass's front config updater is requested only on first read, which StartupHandler
     * holds back until its queued session start.
     */
    val sessionManager: SessionManager by lazy { SessionManager(getFrontConfigUpdater(), monitoringService) }

    private val startupHandler = lazy {
        // Passing a lambda instead of the session manager keeps that lazy value unbuilt when the
        // handler is created.
        StartupHandler(getDateTimeRepository(), getConfigRepository(), { sessionManager }, commandExecutor.value)
    }
    fun startupHandler(): StartupHandler = startupHandler.value

    /**
     * The cast to T is unchecked, so the type each caller expects decides what the service is
     * taken to be; a mismatch between name and type shows only at run time.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> systemService(name: String): T = getApplication().getSystemService(name) as T

    companion object {
        const val DATABASE_VERSION = 2
        const val KEY_VALUE_STORE_FILE = "sdk_key_value_store.json"
        /**
         * This is the name of the consent SharedPreferences file; a different name opens a
         * different file that starts out empty.
         */
        const val CONSENT_PREFERENCES = "sdk_consent"
    }
}
