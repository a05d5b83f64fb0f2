package app.tasks;

import android.os.RemoteException;

import app.sdk.job.JobResult;

public interface RemoteTaskCallback {
    /**
     * Only this method declares RemoteException, so its callers must handle it.
     */
    void onTaskResult(String event, Task task) throws RemoteException;

    void onTaskEvent(String event, Task task, JobResult result);

    void onTaskEventWithFlag(String event, String taskName, JobResult result, boolean flag);

    void onTaskDataUpdate(String event, String taskName, Task task, String data);

    void onTaskCancelled(String event, Task task);
}
