/*
 * Gives the host app one entry point to the collection SDK: a singleton plus extension functions.
 * Actions are wrapped as command objects and passed by intent to TaskSdkService, so each such call
 * returns at once and the work runs later in the service, in the order sent. Read-only queries
 * (consent, enabled state, client id, front config, task list) read SdkComponents directly
 * instead, and those that take a context initialise it first. The key stays null until
 * InitialiseSdkCommand calls initialise.
 */
package com.raltatia.sdk.domain

import android.app.Application
import android.content.Context
import app.command.InitialiseSdkCommand
import app.command.SaveDeviceIdTimeCommand
import app.command.SetCollectionConsentCommand
import app.command.StartCollectionCommand
import app.command.StopCollectionCommand
import app.command.StopJobsCommand
import app.command.UpdateConfigCommand
import app.command.JobCallback
import app.sdk.holder.SdkComponents
import app.sdk.model.ApiConfig
import com.raltatia.sdk.data.task.TaskSdkService
import com.raltatia.sdk.domain.model.TaskInfo

/**
 * The new SDK's public face: it sends commands (app.command) to TaskSdkService, which runs them in
 * order. The key is kept as the app gives it; it is never decoded.
 */
object CollectionSdk {
    /**
     * isSdkProcess checks the running process name's ending against this, so only a process whose
     * name ends in ":sdk" counts.
     */
    const val SDK_PROCESS_SUFFIX = ":sdk"

    /**
     * Volatile so a read on any thread sees the key that the latest initialise wrote; only
     * initialise sets it.
     */
    @Volatile
    var key: String? = null
        private set

    /** Run by InitialiseSdkCommand. */
    @Synchronized
    internal fun initialise(context: Context, key: String?) {
        this.key = key
        SdkComponents.initialise(context)
    }

    /**
     * Wraps the command in an intent for TaskSdkService and starts the service; nothing here waits
     * for the command to run.
     */
    internal fun send(context: Context, command: JobCallback) {
        context.startService(TaskSdkService.createIntent(context, command))
    }

    /** The client id from the SDK settings; null while none is set. */
    fun getClientId(): String? = SdkComponents.sdkSettings.settings.appInfo()?.id

    /** True in the process that the SDK's own components run in. */
    fun isSdkProcess(): Boolean = Application.getProcessName().endsWith(SDK_PROCESS_SUFFIX)

    /**
     * Consent changes run later in the service, so hasGivenDataCollectionConsent may still give
     * the old value right after this returns.
     */
    fun giveDataCollectionConsent(context: Context) = send(context, SetCollectionConsentCommand(SdkComponents, true))

    fun withdrawDataCollectionConsent(context: Context) = send(context, SetCollectionConsentCommand(SdkComponents, false))

    /**
     * Initialising first makes the consent store usable even when this is the first call into the
     * SDK.
     */
    fun hasGivenDataCollectionConsent(context: Context): Boolean {
        SdkComponents.initialise(context)
        return SdkComponents.consentStore.hasConsent()
    }

    /** Prepares and updates the back config, and with it schedules the stored tasks. */
    fun startDataCollection(context: Context) = send(context, UpdateConfigCommand(SdkComponents))

    /** Cancels the tasks and stops the running jobs. */
    fun stopDataCollection(context: Context) = send(context, StopJobsCommand())

    fun isEnabled(context: Context): Boolean {
        SdkComponents.initialise(context)
        return SdkComponents.configRepository.isEnabled
    }
}

/** Initialises the SDK's parts without enabling it (the front config decides that later). */
fun CollectionSdk.initialiseDisabled(context: Context, key: String) {
    SdkComponents.initialise(context)
    send(context, InitialiseSdkCommand(key))
}

/** Initialises the SDK's parts, then runs the given step (the front config update) on this thread. */
fun CollectionSdk.initialiseForFrontConfig(context: Context, key: String, onInitialised: () -> Unit) {
    // initialiseDisabled only queues InitialiseSdkCommand, so onInitialised can run before the key
    // is set; only SdkComponents.initialise has surely finished by then.
    initialiseDisabled(context, key)
    onInitialised()
}

/**
 * Uses the context SdkComponents already holds, so one of the initialising functions must have run
 * before this.
 */
fun CollectionSdk.updateDeviceIdTime(deviceIdTime: String?) =
    send(SdkComponents.context, SaveDeviceIdTimeCommand(deviceIdTime))

/** Enables the SDK; collection starts once consent is given. */
fun CollectionSdk.enableSdk(context: Context) = send(context, StartCollectionCommand)

fun CollectionSdk.disableSdk(context: Context) = send(context, StopCollectionCommand)

/**
 * Unlike isEnabled, this does not initialise SdkComponents first.
 */
fun CollectionSdk.getFrontConfig(): ApiConfig? = SdkComponents.configRepository.getConfig()

/** Collection starts once the SDK is enabled and consent is given. */
fun CollectionSdk.startCollection(context: Context) {
    // Reads the enabled flag now, on the caller's thread, and sends nothing when it is off;
    // enableSdk sends the same command without this check.
    if (isEnabled(context)) send(context, StartCollectionCommand)
}

/** The stored tasks, then those running now (type "currently_running_tasks"), with their next run time. */
val CollectionSdk.allTasks: List<TaskInfo>
    get() = SdkComponents.taskRepository.getAll().map { TaskInfo(it.name, "stored_tasks", it.schedule.scheduleExecutionTime) } +
        SdkComponents.jobExecutor().running().map { TaskInfo(it.name, "currently_running_tasks", it.schedule.scheduleExecutionTime) }
