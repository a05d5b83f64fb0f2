/*
 * Returns the jobs that the given scheduler still holds pending for this app.
 */
package client.jobs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import java.util.List;

public final class JobSchedulers {

  public static List<JobInfo> getPendingJobs(JobScheduler jobScheduler) {
    return jobScheduler.getAllPendingJobs();
  }
}
