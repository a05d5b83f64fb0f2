/*
 * Runs a scheduled task when the JobScheduler starts this job, on the SDK's command thread.
 */
package com.raltatia.sdk.data.task

import android.app.job.JobParameters
import android.app.job.JobService
import app.sdk.holder.SdkComponents

/**
 * The JobScheduler's entry for long-running tasks: the job's transient extras carry the task's
 * schedule data, and the task of that name is run again.
 */
class LongRunningJobService : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        SdkComponents.initialise(this)
        TaskSdkService.EXECUTOR.execute {
            SdkComponents.runScheduledTask(params.transientExtras)
            jobFinished(params, false)
        }
        // Returning true means the work goes on after onStartJob returns. jobFinished(params,
        // false) ends the job without a retry, and onStopJob's false asks for no reschedule.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean = false
}
