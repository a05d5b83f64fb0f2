/*
 * Maps task lifecycle events onto the Android JobScheduler for one job that targets
 * LongRunningJobService. onSchedule turns the task's id, name and schedule into a Bundle, waits
 * until the scheduled execution time, and gives the job a three-second deadline after that.
 * onCancel and onStop both cancel by the same fixed JOB_ID. Because every call uses that id, each
 * new schedule replaces the pending job instead of adding a second one.
 */
package app.schedule;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.raltatia.sdk.data.task.LongRunningJobService;

import jobs.schedule.data.JobScheduleData;
import app.sdk.core.domain.mapper.BundleConverter;
import app.tasks.Task;
import app.tasks.TaskListener;
import app.sdk.holder.DeviceInfo;

/**
 * Schedules triggered tasks with the JobScheduler.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class JobSchedulerTrigger implements TaskListener {
    @NonNull public final JobScheduler jobScheduler;
    @NonNull public final DeviceInfo deviceInfo;
    @NonNull public final BundleConverter<JobScheduleData, Bundle> bundleFactory;
    @NonNull public final Context context;

    public JobSchedulerTrigger(@NonNull Context context,
                               @NonNull DeviceInfo deviceInfo,
                               @NonNull JobScheduler jobScheduler,
                               @NonNull BundleConverter<JobScheduleData, Bundle> bundleFactory) {
        this.deviceInfo = deviceInfo;
        this.jobScheduler = jobScheduler;
        this.bundleFactory = bundleFactory;
        this.context = context;
    }

    @Override
    public void onCancel(@NonNull Task task) {
        //cancel and supersede any previously scheduled jobs
        jobScheduler.cancel(JOB_ID);
    }

    /**
     * Returns the milliseconds left until the task's scheduled execution time, clamped at zero; a
     * time 5000 ms ahead gives 5000, and one 2000 ms past gives 0.
     */
    public long computeDelay(@NonNull Task task) {
        long nextExecutionTime = task.schedule.getScheduleExecutionTime();
        long currentTimeMillis = System.currentTimeMillis();
        long deltaMs = nextExecutionTime - currentTimeMillis;
        return Math.max(deltaMs, 0L);
    }

    @Override
    public void onStop(@NonNull Task task) {
        //cancel and supersede any previously scheduled jobs
        jobScheduler.cancel(JOB_ID);
    }

    @Override
    public void onSchedule(@NonNull Task task,
                           int executionCount,
                           boolean runNow) {

        final ComponentName jobService = new ComponentName(context, LongRunningJobService.class);
        final JobScheduleData mapData = new JobScheduleData(task.taskId, task.name, task.schedule);
        final Bundle mappedData = bundleFactory.convert(mapData);

        long delta = computeDelay(task);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, jobService);

        // A zero delay sets no minimum latency, so the job may start as soon as the scheduler
        // allows.
        if (delta > 0) {
            builder.setMinimumLatency(delta);
        }

        // The deadline is the delay plus 3000 ms, so delta 5000 gives 8000; the job must run
        // within three seconds of its earliest start.
        builder.setOverrideDeadline(delta + 3000);
        builder.setPersisted(false);

        // The bundle is attached only when deviceInfo reports support, since
        // JobInfo.Builder.setTransientExtras exists only from API 26; without it the job is
        // scheduled with no extras.
        if (deviceInfo.supportsTransientExtras()) {
            builder.setTransientExtras(mappedData);
        }

        // JobScheduler replaces any pending job that has the same id, so this supersedes an
        // earlier schedule for JOB_ID.
        jobScheduler.schedule(builder.build());
    }

    // the same job id is used for scheduling and for cancelling
    private static final int JOB_ID = 1122115566;
}
