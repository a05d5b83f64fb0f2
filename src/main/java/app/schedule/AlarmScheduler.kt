package app.schedule

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.sdk.core.domain.mapper.BundleConverter
import app.command.FlushCommand
import app.tasks.Task
import app.tasks.TaskListener
import jobs.schedule.data.JobScheduleData
import app.sdk.holder.DeviceInfo
import com.raltatia.sdk.data.task.TaskSdkService

/**
 * Schedules tasks with the AlarmManager.
 */
class AlarmScheduler(
    val context: Context,
    val sdkInfo: DeviceInfo,
    val alarmManager: AlarmManager,
    val bundler: BundleConverter<JobScheduleData, Bundle>
) : TaskListener {

    /**
     * Removes any pending alarm for the task by cancelling the PendingIntent itself and also
     * unregistering it from AlarmManager.
     */
    override fun onStop(task: Task) {
        val pendingIntent = buildPendingIntent(task, true)
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
    }

    override fun onCancel(task: Task) {
        val pendingIntent = buildPendingIntent(task, true)
        pendingIntent.cancel()
        alarmManager.cancel(pendingIntent)
    }

    @SuppressLint("NewApi")
    override fun onSchedule(task: Task, executionCount: Int, runNow: Boolean) {
        val pendingIntent = buildPendingIntent(task, false)
        // RTC uses wall-clock milliseconds and does not wake the device. An alarm due during sleep
        // fires at the next wakeup.
        val schedule = task.schedule.scheduleExecutionTime
        // From KitKat, set may be deferred and batched, so setExact keeps the requested time.
        // Before KitKat, set is already exact.
        if (sdkInfo.sdkVersion >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(
                AlarmManager.RTC,
                schedule,
                pendingIntent
            )
        } else {
            alarmManager.set(
                AlarmManager.RTC,
                schedule,
                pendingIntent
            )
        }
    }

    /**
     * The request code is the job name's hash, so tasks with the same name share one alarm.
     * Cancelling uses FLAG_CANCEL_CURRENT. Scheduling uses FLAG_UPDATE_CURRENT, which replaces the
     * extras with the latest schedule data.
     */
    fun buildPendingIntent(task: Task, cancel: Boolean): PendingIntent {
        // Build the bundled data for an alarm
        val jobScheduleData = JobScheduleData(task.taskId, task.name, task.schedule)
        val pendingIntentFlags = if (cancel) {
            PendingIntent.FLAG_CANCEL_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // The broadcast path carries this task's bundled schedule data. The service path carries
        // only a FlushCommand, which runs all tasks.
        return if (sdkInfo.canUseManifestTargetedTasks()) {
            val pendingToIntent = Intent("com.raltatia.sdk.data.receiver.ALARM_PIPELINE")

            pendingToIntent.putExtra(
                "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA",
                bundler.convert(jobScheduleData)
            )

            PendingIntent.getBroadcast(
                context,
                jobScheduleData.jobName.hashCode(),
                pendingToIntent,
                pendingIntentFlags
            )
        } else {
            val intent = TaskSdkService.createIntent(context, FlushCommand())
            PendingIntent.getService(
                context,
                jobScheduleData.jobName.hashCode(),
                intent,
                pendingIntentFlags
            )
        }
    }
}
