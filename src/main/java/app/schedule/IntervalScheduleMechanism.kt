/*
 * Schedules each run a fixed repeat period after the previous run, with the first run set the
 * initial delay after the schedule is set up.
 */
package app.schedule

import app.monitor.storage.TaskConstants
import com.raltatia.sdk.domain.schedule.Schedule
import com.raltatia.sdk.domain.schedule.ScheduleMechanism

class IntervalScheduleMechanism(private val constants: TaskConstants) : ScheduleMechanism() {

    /**
     * A repeat count of 0 counts as not reached before the first success (last time -1) and as
     * reached after it; otherwise a repeatCount of 3, for example, is reached once
     * currentExecutionCount is 3.
     */
    override fun hasRunMaximumTimes(schedule: Schedule): Boolean {
        // A repeat count of -1 never reaches its maximum
        if (schedule.repeatCount == -1) return false
        else if (schedule.repeatCount == 0 && schedule.lastSuccessfulExecutionTime == -1L) return false
        else return schedule.currentExecutionCount >= schedule.repeatCount
    }

    override fun isReadyForNextExecution(schedule: Schedule): Boolean {
        return System.currentTimeMillis() >= schedule.scheduleExecutionTime
    }

    override fun getNextSchedule(sched: Schedule, executionCount: Int, executionTimeInMillis: Long): Schedule {
        // Example: a run at 5000 with a 60000 period is next due at 65000, so a late run pushes
        // all later runs back.
        return sched.copy(
                scheduleExecutionTime = executionTimeInMillis + sched.repeatPeriodInMillis,
                currentExecutionCount = executionCount,
                lastSuccessfulExecutionTime = executionTimeInMillis
        )
    }

    override fun getInitialSchedule(schedule: Schedule): Schedule {
        val initialSchedule = System.currentTimeMillis() + schedule.initialDelayInMillis
        return schedule.copy(
                timeAddedInMillis = System.currentTimeMillis(),
                currentExecutionCount = 0,
                scheduleExecutionTime = initialSchedule
        )
    }
}
