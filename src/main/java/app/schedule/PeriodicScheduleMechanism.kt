/*
 * Schedules runs on a fixed grid anchored at the time the schedule was added plus its initial
 * delay, with one repeat period between grid slots. getNextSchedule skips slots already in the
 * past. It then pushes the chosen slot out so it stays a minimum gap after the last run.
 */
package app.schedule

import app.monitor.storage.TaskConstants
import com.raltatia.sdk.domain.schedule.Schedule
import com.raltatia.sdk.domain.schedule.ScheduleMechanism

class PeriodicScheduleMechanism(private val constants: TaskConstants) : ScheduleMechanism() {

    override fun hasRunMaximumTimes(schedule: Schedule): Boolean {
        // A repeat count of -1 never reaches its maximum
        if (schedule.repeatCount == -1) return false
        else if (schedule.repeatCount == 0 && schedule.lastSuccessfulExecutionTime == -1L) return false
        else return schedule.currentExecutionCount >= schedule.repeatCount
    }

    override fun isReadyForNextExecution(schedule: Schedule): Boolean {
        return System.currentTimeMillis() >= schedule.scheduleExecutionTime
    }

    private fun computeExecutionTime(sched: Schedule, executionCount: Int): Long {
        return sched.timeAddedInMillis + sched.initialDelayInMillis + (executionCount * sched.repeatPeriodInMillis)
    }

    override fun getNextSchedule(sched: Schedule, executionCount: Int, executionTimeInMillis: Long): Schedule {
        // Slot n is timeAddedInMillis + initialDelayInMillis + n * repeatPeriodInMillis, so slots
        // do not drift when runs are late.
        var expectedTime = computeExecutionTime(sched = sched, executionCount = executionCount)
        val now = System.currentTimeMillis()

        if (expectedTime < now) {
            var updatedExecutionCount = executionCount
            // Example: added at 1000, delay 0, period 100, count 2, now 1450; slots 1200, 1300 and
            // 1400 are past, so 1500 is taken, while the stored currentExecutionCount stays 2.
            do expectedTime = computeExecutionTime(sched = sched, executionCount = updatedExecutionCount++)
            while (expectedTime < System.currentTimeMillis())
        }

        val timeDifferenceInSuccessiveEx = expectedTime - executionTimeInMillis
        // The gap is the spacing delay capped at the repeat period; for example, a last run at
        // 1480, slot 1500 and spacing 50 give a gap of 20, so 30 is added and the run moves to
        // 1530.
        val influence = if (sched.spacingDelayInMillis >= sched.repeatPeriodInMillis)
            sched.repeatPeriodInMillis else sched.spacingDelayInMillis

        if (timeDifferenceInSuccessiveEx < influence) {
            // keep at least the spacing delay (capped at the repeat period) after the last execution
            expectedTime += influence - timeDifferenceInSuccessiveEx
        }

        return sched.copy(
                scheduleExecutionTime = expectedTime,
                currentExecutionCount = executionCount,
                lastSuccessfulExecutionTime = executionTimeInMillis
        )
    }

    override fun getInitialSchedule(schedule: Schedule): Schedule {
        val initialSchedule = System.currentTimeMillis()

        return schedule.copy(
                timeAddedInMillis = initialSchedule,
                currentExecutionCount = 0,
                scheduleExecutionTime = schedule.initialDelayInMillis + initialSchedule
        )
    }
}
