/*
 * A parcelable command that, when run, finds or builds a task and passes it to the task scheduler.
 * run hands the fields to scheduleJob. scheduleJob makes sure a default config exists and looks
 * for a job config whose name equals taskType. If none matches, it builds a manual task from
 * jobName, then applies the schedule and name-prefix overrides before calling runTask. In the
 * parcel form, each of the nullable id, schedule and prefix fields is preceded by a presence int,
 * and CREATOR reads the fields back in the order writeToParcel writes them.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.tasks.Task
import app.sdk.holder.SdkComponents
import com.raltatia.sdk.common.crash.LogLevel
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.data.trigger.TriggerType
import com.raltatia.sdk.domain.schedule.Schedule
import java.util.Locale

data class ScheduleTaskCommand(
        val id: Long? = null,
        val taskType: String?,
        val jobName: String? = null,
        val schedule: Schedule? = null,
        val useCustomTaskNamePrefix: Boolean? = null
) : JobCallback, Parcelable {
    override fun isRetryable(): Boolean = true

    override fun run() {
        // A null jobName becomes "", which scheduleJob treats as no job. If taskType also matches
        // no config entry, the command ends in the log-and-return branch.
        val jobName = jobName.orEmpty()
        scheduleJob(id, taskType, jobName, schedule, useCustomTaskNamePrefix)
    }

    private fun scheduleJob(
            id: Long?,
            taskType: String?,
            jobName: String,
            schedule: Schedule?,
            useCustomTaskNamePrefix: Boolean?
    ) {
        val sl = SdkComponents.instance
        val taskFactory = sl.taskFactory()

        // With no default config loaded, updateConfig(false) is called first, and the lookup below
        // reads defaultConfig again afterwards.
        if (taskFactory.configStore.defaultConfig == null) {
            sl.configInitialiser().updateConfig(false)
        }

        // Use the configured task of this type, else build a manual task for the named job
        val t1: Task? = taskFactory.configStore.defaultConfig?.bundle?.jobConfigs
                ?.firstOrNull { it.name == taskType }
                ?.let { taskFactory.taskMapper.parse(it) }
                ?: if (jobName.isEmpty()) {
                    null
                } else {
                    // Without an id from the caller, the current epoch milliseconds become the
                    // task id.
                    val taskId = id ?: System.currentTimeMillis()
                    // For example, jobName "Ping" gives "manual-sdk-ping", lowercased with the
                    // device's default locale.
                    val taskName = "manual-sdk-$jobName".lowercase(Locale.getDefault())
                    val taskSchedule = schedule ?: Schedule.immediateManualSchedule
                    val executionTriggers = taskFactory.getTriggers(TriggerType.SCREEN_ON)
                    val interruptionTriggers = taskFactory.getTriggers(TriggerType.SCREEN_OFF)
                    // A name that JobType.fromName does not recognise gives null, and the task is
                    // then built with an empty job list instead of failing.
                    val job = JobType.fromName(jobName)?.let { taskFactory.jobRegistry.create(it) }
                    Task(
                            taskId,
                            taskName,
                            "",
                            executionTriggers,
                            interruptionTriggers,
                            taskSchedule,
                            if (job != null) arrayListOf(job) else emptyList(),
                            taskFactory.resultRepository,
                            taskFactory.sharedDataRepository,
                            taskFactory.consentStore,
                            rescheduleOnFailFromThisTaskOnwards = ""
                    )
                }

        // Reached only when no config entry matches taskType and jobName is empty.
        if (t1 == null) {
            taskFactory.logger.report(LogLevel.ALL, "Trying to get a custom taskType with no job specified. taskType:$taskType jobName:$jobName")
            return
        }

        var t = t1

        // This also overrides the schedule of a task taken from config. A manual schedule makes it a
        // new run, with the id asked for or else the time: the engine knows each run by its id, and
        // runs an id once.
        if (schedule != null) {
            // For a non-manual schedule, the task keeps its existing id and only its schedule is
            // replaced.
            t = t.copy(taskId = if (schedule.manualExecution) id ?: System.currentTimeMillis() else t.taskId, schedule = schedule)
        }

        // The prefix also removes screen triggers.
        if (useCustomTaskNamePrefix == true) {
            // This runs after the manual-task branch has already named the task, so jobName "Ping"
            // with the prefix flag ends up as "manual-sdk-manual-sdk-ping".
            t = t.copy(name = "manual-sdk-${t.name}", executeTriggers = emptyList(), interruptionTriggers = emptyList())
        }

        sl.taskScheduler().runTask(t)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScheduleTaskCommand> {
            // Reads in exactly the order writeToParcel writes. The prefix takes two ints: a
            // presence flag, then the value.
            override fun createFromParcel(parcel: Parcel): ScheduleTaskCommand? = ScheduleTaskCommand(
                    id = if (parcel.readInt() != 0) parcel.readLong() else null,
                    taskType = parcel.readString(),
                    jobName = parcel.readString(),
                    schedule = if (parcel.readInt() != 0) Schedule.CREATOR.createFromParcel(parcel) else null,
                    useCustomTaskNamePrefix = if (parcel.readInt() != 0) parcel.readInt() != 0 else null)

            override fun newArray(size: Int): Array<ScheduleTaskCommand?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * For example, id null, schedule null and prefix true are written as 0, taskType, jobName, 0,
     * 1, 1.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        id?.let {
            dest.writeInt(1)
            dest.writeLong(it)
        } ?: run { dest.writeInt(0) }

        dest.writeString(taskType)
        dest.writeString(jobName)

        schedule?.let {
            dest.writeInt(1)
            // The schedule is written inline with flags 0 and read back through Schedule.CREATOR.
            it.writeToParcel(dest, 0)
        } ?: dest.writeInt(0)

        useCustomTaskNamePrefix?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        } ?: dest.writeInt(0)
    }
}
