/*
 * Gives every client the one shared JobResultBinder and connects the SDK's result reporter to it
 * on each bind, so the results of manual tasks reach registered listeners. An intent from
 * getTaskIntentFromName carries the task name in its data URI, along with the schedule. For such
 * an intent, onBind queues a ScheduleTaskCommand on TaskSdkService's single thread. stopService
 * queues the stop of running manual tasks on that same thread.
 */
package com.raltatia.sdk.data.task

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import app.command.ScheduleTaskCommand
import app.monitor.storage.TaskConstants
import app.sdk.holder.SdkComponents
import app.sdk.job.JobResult
import app.sdk.jobresult.JobResultBinder
import com.raltatia.sdk.domain.schedule.Schedule
import sdk.secret.job.ResultReporter

/**
 * The SDK's bound service for manual tasks. Binding with a task's intent runs that task; every
 * binding gets the one binder through which the app hears of manual tasks: their start, each
 * result, their completion or error, and then their stop.
 */
class TaskService : Service() {
    override fun onBind(intent: Intent): IBinder {
        SdkComponents.initialise(this)
        // The reporter is set on every bind, so it is in place before any queued task reports.
        SdkComponents.resultReporter.holder.set(reporter)
        // Only a RUN_TASK action uses the data. The schemeSpecificPart of "task:speed#42" is
        // "speed", the task name, and the fragment holds the schedule time.
        intent.data?.takeIf { intent.action == ACTION_RUN_TASK }?.let { task ->
            @Suppress("DEPRECATION")
            val command = ScheduleTaskCommand(
                taskType = task.schemeSpecificPart, schedule = intent.getParcelableExtra(EXTRA_SCHEDULE),
                useCustomTaskNamePrefix = intent.getBooleanExtra(EXTRA_CUSTOM_PREFIX, false)
            )
            // A task of that name that is running already goes on; the app hears of it as before.
            TaskSdkService.EXECUTOR.execute {
                // The check runs on the command thread, so it sees the running tasks as they are
                // when this command's turn comes.
                if (SdkComponents.jobExecutor().running().none { it.name == command.taskType }) command.run()
            }
        }
        return binder
    }

    companion object {
        private const val ACTION_RUN_TASK = "com.raltatia.sdk.data.task.RUN_TASK"
        private const val EXTRA_SCHEDULE = "com.raltatia.sdk.data.task.EXTRA_SCHEDULE"
        private const val EXTRA_CUSTOM_PREFIX = "com.raltatia.sdk.data.task.EXTRA_CUSTOM_PREFIX"

        /**
         * Created once with the companion, so every binding returns this same object.
         */
        @JvmStatic
        val binder = JobResultBinder(TaskConstants())

        /** Hands the scheduler's word on manual tasks to the binder; a run that ended is followed by its stop. */
        private val reporter = object : ResultReporter.Listener {
            // A cancel reaches the app as a start.
            override fun onCancel(taskId: String) = binder.notifyStart(taskId)
            override fun onResult(taskId: String, taskName: String, result: JobResult) =
                binder.notifyResultUpdate(taskId, taskName, result)

            override fun onComplete(taskId: String, result: JobResult) {
                binder.notifyComplete(taskId, result)
                binder.notifyStop(taskId)
            }

            override fun onDataUpdate(taskId: String, name: String, data: String) {
                // The update's data goes out as the error message, followed by the stop.
                binder.notifyError(taskId, name, data)
                binder.notifyStop(taskId)
            }
        }

        /** Binds without running a task. */
        @JvmStatic
        fun getBindIntent(context: Context): Intent = Intent(context, TaskService::class.java)

        /**
         * Binding with this intent runs the back config's task of that name on the schedule. Each
         * schedule time gives another intent, so the service runs each request once.
         */
        @JvmStatic
        fun getTaskIntentFromName(context: Context, name: String, schedule: Schedule, useCustomTaskNamePrefix: Boolean): Intent? =
            Intent(context, TaskService::class.java).setAction(ACTION_RUN_TASK)
                .setData(Uri.fromParts("task", name, schedule.scheduleExecutionTime.toString()))
                .putExtra(EXTRA_SCHEDULE, schedule).putExtra(EXTRA_CUSTOM_PREFIX, useCustomTaskNamePrefix)

        /** Stops the manual tasks that are running. */
        @JvmStatic
        fun stopService(context: Context) {
            // Components are initialised before queuing, as at every other entry point.
            SdkComponents.initialise(context)
            TaskSdkService.EXECUTOR.execute {
                val executor = SdkComponents.jobExecutor()
                // This waits behind earlier commands, and only tasks whose schedule has
                // manualExecution set get onStop.
                executor.running().filter { it.schedule.manualExecution }.forEach(executor::onStop)
            }
        }
    }
}
