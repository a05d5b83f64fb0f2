/*
 * Serves job parameters by id from a public map; each lookup removes its entry, so asking for the
 * same id again returns null.
 */
package monitor;

import android.app.job.JobParameters;

import app.monitor.storage.JobParamsProvider;

import java.util.HashMap;

public final class JobParameterRegistry implements JobParamsProvider {
  public final HashMap<Long, JobParameters> jobs = new HashMap<>();

  @Override
  public JobParameters getJobParameters(long jobId) {
    return jobs.remove(jobId);
  }
}
