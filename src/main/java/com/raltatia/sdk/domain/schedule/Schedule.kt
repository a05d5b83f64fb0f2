/*
 * Holds every timing value and flag of one task's schedule as an immutable value that can cross
 * processes as a Parcel. Being a data class of vals, it changes only through copies. hasStarted
 * and nextDelay are worked out on each read, nextDelay against the current wall clock: a
 * scheduleExecutionTime 3000 ms ahead gives 3000, and one in the past gives 0.
 */
package com.raltatia.sdk.domain.schedule

import android.os.Parcel
import android.os.Parcelable

/**
 * When and how often a task runs. Times are wall-clock milliseconds; a repeatCount of -1 repeats
 * without limit, and lastSuccessfulExecutionTime is -1 until a run has finished.
 */
data class Schedule(
    val initialDelayInMillis: Long = 0,
    val repeatPeriodInMillis: Long = 0,
    val repeatCount: Int = 0,
    val currentExecutionCount: Int = 0,
    val lastSuccessfulExecutionTime: Long = -1,
    val scheduleExecutionTime: Long = 0,
    val timeAddedInMillis: Long = 0,
    val startingExecutionTime: Long = 0,
    val spacingDelayInMillis: Long = 0,
    val scheduleType: ScheduleType = ScheduleType.INTERVAL,
    val manualExecution: Boolean = false,
    val consentRequired: Boolean = true,
    val rescheduleForTriggers: Boolean = false,
    val isLongRunningOnShortSchedule: Boolean = false,
    val backoffEnabled: Boolean = false
) : Parcelable {

    /** A run has started at least once. */
    val hasStarted: Boolean
        get() = startingExecutionTime > 0

    /** Milliseconds until the scheduled time, 0 once it has come. */
    val nextDelay: Long
        get() = maxOf(0L, scheduleExecutionTime - System.currentTimeMillis())

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int = 0

    /**
     * Writes in a fixed sequence that createFromParcel reads back by position: the two delay
     * longs, the two counts as ints, the other five longs, the type's ordinal, then the five flags
     * as one array.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(initialDelayInMillis)
        dest.writeLong(repeatPeriodInMillis)
        dest.writeInt(repeatCount)
        dest.writeInt(currentExecutionCount)
        dest.writeLong(lastSuccessfulExecutionTime)
        dest.writeLong(scheduleExecutionTime)
        dest.writeLong(timeAddedInMillis)
        dest.writeLong(startingExecutionTime)
        dest.writeLong(spacingDelayInMillis)
        // Only the ordinal travels, so reordering ScheduleType changes which type a reader
        // rebuilds.
        dest.writeInt(scheduleType.ordinal)
        dest.writeBooleanArray(
            booleanArrayOf(manualExecution, consentRequired, rescheduleForTriggers, isLongRunningOnShortSchedule, backoffEnabled)
        )
    }

    companion object {
        /** A manual run now, once, that the user asked for. */
        @JvmStatic
        val immediateManualSchedule: Schedule
            get() = Schedule(manualExecution = true, consentRequired = false, scheduleExecutionTime = System.currentTimeMillis())

        /**
         * JvmField exposes CREATOR as the static field that Android's Parcel code looks up to
         * rebuild a Schedule.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Schedule> {
            override fun createFromParcel(parcel: Parcel): Schedule {
                val longs = LongArray(7)
                longs[0] = parcel.readLong()
                longs[1] = parcel.readLong()
                val repeatCount = parcel.readInt()
                val currentExecutionCount = parcel.readInt()
                // Longs 2 to 6 are read only after the two ints, matching where writeToParcel
                // placed them.
                for (i in 2 until 7) longs[i] = parcel.readLong()
                // An ordinal past the end of values() throws here.
                val type = ScheduleType.values()[parcel.readInt()]
                val flags = BooleanArray(5)
                // Fills the five-slot array, whose length has to equal the five flags written.
                parcel.readBooleanArray(flags)
                return Schedule(
                    longs[0], longs[1], repeatCount, currentExecutionCount, longs[2], longs[3], longs[4], longs[5],
                    longs[6], type, flags[0], flags[1], flags[2], flags[3], flags[4]
                )
            }

            override fun newArray(size: Int): Array<Schedule?> = arrayOfNulls(size)
        }
    }
}
