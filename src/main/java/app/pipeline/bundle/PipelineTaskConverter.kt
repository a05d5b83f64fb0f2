/*
 * Converts a JobScheduleData to an Android Bundle and back. toBundle always writes the job ID and
 * name, and adds the six schedule values only when a schedule is present. fromBundle reads these
 * back and treats the initial-delay key as the sign that a schedule was stored. Both directions
 * rely on the same private key constants in the companion.
 */
package app.pipeline.bundle

import android.os.Bundle
import com.raltatia.sdk.domain.schedule.Schedule
import jobs.schedule.data.JobScheduleData
import sdk.secret.BundleConverter

class PipelineTaskConverter : BundleConverter {
    override fun toBundle(`object`: Any?): Any {
        // The unchecked cast throws if the argument is null or not a JobScheduleData, so only job
        // data may be passed in.
        val jobData = `object` as JobScheduleData
        return Bundle().apply {
            putLong(EXTRA_PIPELINE_ID, jobData.jobId)
            putString(EXTRA_PIPELINE_TASK, jobData.jobName)
            // With a null schedule no schedule key is written, which is what lets fromBundle
            // restore a null schedule.
            jobData.schedule?.let { schedule ->
                putLong(KEY_INITIAL_DELAY, schedule.initialDelayInMillis)
                putLong(KEY_REPEAT_PERIOD, schedule.repeatPeriodInMillis)
                putInt(KEY_REPEAT_COUNT, schedule.repeatCount)
                putLong(KEY_LAST_EXECUTION, schedule.lastSuccessfulExecutionTime)
                putLong(KEY_SCHEDULE_EXECUTION, schedule.scheduleExecutionTime)
                putInt(KEY_EXECUTION_COUNT, schedule.currentExecutionCount)
            }
        }
    }

    override fun fromBundle(`object`: Any?): Any {
        val bundle = `object` as Bundle
        val id = bundle.getLong(EXTRA_PIPELINE_ID)
        // A missing name becomes an empty string, and a missing ID reads as 0 from getLong.
        val task = bundle.getString(EXTRA_PIPELINE_TASK) ?: ""
        var schedule: Schedule? = null
        // Only the initial-delay key is checked, so any other schedule key that is absent reads as
        // 0 by Bundle's default.
        if (bundle.containsKey(KEY_INITIAL_DELAY)) {
            schedule = Schedule(
                initialDelayInMillis = bundle.getLong(KEY_INITIAL_DELAY),
                repeatPeriodInMillis = bundle.getLong(KEY_REPEAT_PERIOD),
                repeatCount = bundle.getInt(KEY_REPEAT_COUNT),
                currentExecutionCount = bundle.getInt(KEY_EXECUTION_COUNT),
                lastSuccessfulExecutionTime = bundle.getLong(KEY_LAST_EXECUTION),
                scheduleExecutionTime = bundle.getLong(KEY_SCHEDULE_EXECUTION)
            )
        }
        return JobScheduleData(id, task, schedule)
    }

    companion object {
        private const val EXTRA_PIPELINE_ID = "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID"
        private const val EXTRA_PIPELINE_TASK = "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK"
        private const val KEY_INITIAL_DELAY = "key_initial_delay"
        private const val KEY_REPEAT_PERIOD = "key_repeat_period"
        private const val KEY_REPEAT_COUNT = "key_repeat_count"
        private const val KEY_LAST_EXECUTION = "key_last_successful_execution_time"
        private const val KEY_SCHEDULE_EXECUTION = "key_schedule_execution_time"
        private const val KEY_EXECUTION_COUNT = "key_current_execution_count"
    }
}
