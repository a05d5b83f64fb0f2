/*
 * Looks up Android job parameters for a numeric id.
 */
package app.monitor.storage;

import android.app.job.JobParameters;

public interface JobParamsProvider {
    JobParameters getJobParameters(long id);
}
