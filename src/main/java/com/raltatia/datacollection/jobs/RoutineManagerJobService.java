/*
 * Schedules a job under one fixed id that carries the service parameters as extras. When the job
 * starts it runs RoutineService.run with them on RoutineService's single-thread executor, then
 * reports the job finished. Because that executor is shared, job work and service work never
 * overlap.
 */
package com.raltatia.datacollection.jobs;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import app.scheduling.ServiceParams;

import com.raltatia.datacollection.routines.RoutineService;

/**
 * Runs the routine service's work as a job, at once.
 */
public class RoutineManagerJobService extends JobService {

  public static final int JOB_ID = 740;

  public static void start(Context context, ServiceParams serviceParams) {
    PersistableBundle extras = new PersistableBundle();
    serviceParams.writeTo(extras);
    // Scheduling again with JOB_ID replaces any pending job of that id; an override deadline of 0
    // lets it run without waiting for other conditions.
    scheduler(context).schedule(
        new JobInfo.Builder(JOB_ID, new ComponentName(context, RoutineManagerJobService.class))
            .setExtras(extras)
            .setOverrideDeadline(0)
            .build());
  }

  public static void cancel(Context context) {
    scheduler(context).cancel(JOB_ID);
  }

  private static JobScheduler scheduler(Context context) {
    return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
  }

  @Override
  public boolean onStartJob(final JobParameters params) {
    RoutineService.EXECUTOR.execute(() -> {
      RoutineService.run(this, ServiceParams.from(params.getExtras()));
      jobFinished(params, false);
    });
    // True tells the system the work goes on in the background; jobFinished(params, false) ends it
    // without asking for a reschedule.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    // False means a job stopped early is not rescheduled; the task already on the executor still
    // runs to its end.
    return false;
  }
}
