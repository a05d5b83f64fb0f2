/*
 * Reports task events, each tagged with an event string: start, completion, job result, error and
 * cancellation. Only onTaskStarted declares RemoteException.
 */
package app.tasks;

import android.os.RemoteException;

import app.sdk.job.JobResult;

public interface RemoteTaskCallback {
    void onTaskStarted(String event, Task task) throws RemoteException;

    void onTaskCompleted(String event, Task task, JobResult result);

    void onJobResult(String event, String taskName, JobResult result, boolean flag);

    void onTaskError(String event, String taskName, Task task, String data);

    void onTaskCancelled(String event, Task task);
}
