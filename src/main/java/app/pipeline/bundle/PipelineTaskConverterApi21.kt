/*
 * Converts JobScheduleData to a Bundle and back for API 21 and above, using the same key strings
 * as PipelineTaskConverter. A Bundle written by either class can therefore be read by the other.
 * toBundle stores the ID and name and adds six schedule values only when a schedule exists.
 * fromBundle rebuilds the schedule only when the initial-delay key is present.
 */
package app.pipeline.bundle

import android.annotation.TargetApi
import android.os.Build.VERSION_CODES
import android.os.Bundle
import com.raltatia.sdk.domain.schedule.Schedule
import jobs.schedule.data.JobScheduleData
import sdk.secret.BundleConverter

/** Api21 variant of PipelineTaskConverter */
@TargetApi(VERSION_CODES.LOLLIPOP)
class PipelineTaskConverterApi21 : BundleConverter {

    override fun toBundle(`object`: Any?): Any {
        // The cast throws when the argument is null or of another type, so callers must pass job
        // data only.
        val jobData = `object` as JobScheduleData
        return Bundle().apply {
            putLong(EXTRA_PIPELINE_ID, jobData.jobId)
            putString(EXTRA_PIPELINE_TASK, jobData.jobName)
            // run makes the schedule the receiver, so its properties are read unqualified. The
            // write order differs from the other converter without effect, since Bundle values are
            // looked up by key.
            jobData.schedule?.run {
                putLong(KEY_INITIAL_DELAY, initialDelayInMillis)
                putLong(KEY_REPEAT_PERIOD, repeatPeriodInMillis)
                putLong(KEY_LAST_EXECUTION, lastSuccessfulExecutionTime)
                putInt(KEY_REPEAT_COUNT, repeatCount)
                putLong(KEY_SCHEDULE_EXECUTION, scheduleExecutionTime)
                putInt(KEY_EXECUTION_COUNT, currentExecutionCount)
            }
        }
    }

    override fun fromBundle(`object`: Any?): Any {
        val bundle = `object` as Bundle
        val id = bundle.getLong(EXTRA_PIPELINE_ID)
        // orEmpty maps a missing name to an empty string, giving the same result as the elvis form
        // in the other converter.
        val task = bundle.getString(EXTRA_PIPELINE_TASK).orEmpty()
        var schedule: Schedule? = null
        // The initial-delay key alone decides whether a schedule exists. For example, a Bundle
        // holding only ID 7 and name "sync" yields JobScheduleData(7, "sync", null).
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
