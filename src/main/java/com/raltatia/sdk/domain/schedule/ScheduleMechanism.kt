/*
 * Declares the steps a schedule goes through (first schedule, readiness, the schedule after a run,
 * the end condition) and picks one implementation for each schedule type.
 */
package com.raltatia.sdk.domain.schedule

/**
 * How a schedule moves on: its first run, the run after a given count, and when it is done.
 */
abstract class ScheduleMechanism {
    abstract fun hasRunMaximumTimes(schedule: Schedule): Boolean
    abstract fun isReadyForNextExecution(schedule: Schedule): Boolean
    abstract fun getNextSchedule(sched: Schedule, executionCount: Int, executionTimeInMillis: Long): Schedule
    abstract fun getInitialSchedule(schedule: Schedule): Schedule
}

/** Picks the mechanism of a schedule's type. */
class ScheduleMechanisms(private val interval: ScheduleMechanism, private val periodic: ScheduleMechanism) {
    /**
     * Anything not PERIODIC, which means INTERVAL, uses the interval mechanism.
     */
    fun getMechanism(schedule: Schedule): ScheduleMechanism =
        if (schedule.scheduleType == ScheduleType.PERIODIC) periodic else interval
}
