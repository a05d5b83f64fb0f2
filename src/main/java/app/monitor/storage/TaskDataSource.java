/*
 * Stores job results; ExecutionPlanner treats any stored result carrying a task's id as already
 * processed.
 */
package app.monitor.storage;

import app.sdk.job.JobResult;

import java.util.List;

public interface TaskDataSource {
    long insert(JobResult taskResult);

    List<JobResult> getAll();

    void deleteByName(long id, String name);
}
