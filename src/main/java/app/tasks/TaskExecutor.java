/*
 * Keeps tasks and their listeners in step when a task is reset or stopped. resetToReady saves a
 * READY copy and cancels it on the alarm and run listeners. stop ends the task on both listeners,
 * clears the shared network flag for network intensive tasks, and for a task that is long-running
 * on a short schedule may also stop it on the job scheduler listener.
 */
package app.tasks;

import com.raltatia.sdk.domain.task.TaskState;

import app.monitor.storage.TaskRepository;
import monitor.AtomicFlag;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Stops and resets tasks. The alarm listener is always notified before the run listener.
 */
public final class TaskExecutor {
    public final TaskListener alarmListener;
    public final TaskListener runListener;
    /**
     * May be null; stop checks for null and skips the call.
     */
    public final TaskListener jobSchedulerListener;
    public final ExecutionPlanner planner;
    public final TaskRepository repository;
    public final AtomicFlag networkInUse;
    
    public TaskExecutor(TaskListener alarmListener, TaskListener runListener,
                        TaskListener jobSchedulerListener, ExecutionPlanner planner,
                        TaskRepository repository, AtomicFlag networkInUse) {
        this.alarmListener = alarmListener;
        this.runListener = runListener;
        this.jobSchedulerListener = jobSchedulerListener;
        this.planner = planner;
        this.repository = repository;
        this.networkInUse = networkInUse;
    }
    
    public final Task resetToReady(Task task) {
        // Callers should keep the returned task: the argument is only the source of the copies,
        // and the reset copy is what gets saved and cancelled.
        Task copiedTask = Task.copy(task, 0L, null, null, null, null, null, null, null, null,
                null, null, false, false, false, null, 28671);
        TaskState readyState = TaskState.READY;
        copiedTask.state = readyState;
        Task finalTask = Task.copy(copiedTask, 0L, null, null, null, null, null, null, null, null,
                null, readyState, false, false, false, null, 31743);
        repository.save(finalTask);
        alarmListener.onCancel(finalTask);
        runListener.onCancel(finalTask);
        return finalTask;
    }
    
    public final void stop(Task task) {
        alarmListener.onStop(task);
        runListener.onStop(task);
        
        // Stopping a network intensive task clears the flag that the planner checks before it lets
        // such tasks run.
        if (task.isNetworkIntensive) {
            networkInUse.clear();
        }
        
        boolean isLongRunningOnShort = task.schedule.isLongRunningOnShortSchedule();
        if (isLongRunningOnShort) {
            // The job scheduler listener fires only when exactly one running task is long-running on a
            // short schedule. Zero, or two or more, do not fire it.
            List<Task> runningTasks = repository.getRunning();
            
            int longRunningCount = 0;
            // An empty running list gives a count of zero, so the job scheduler listener is not
            // called.
            if (runningTasks instanceof Collection && runningTasks.isEmpty()) {
                longRunningCount = 0;
            } else {
                for (Task t : runningTasks) {
                    if (t.schedule.isLongRunningOnShortSchedule()) {
                        longRunningCount++;
                        // Guards the counter: a count that wraps past the int maximum throws
                        // instead of going negative.
                        if (longRunningCount < 0) {
                            CollectionsKt.throwCountOverflow();
                        }
                    }
                }
            }
            
            // Example: running tasks A, long-running on a short schedule, and B, not, give a count
            // of one and fire the listener; A plus a second such task give two and do not.
            boolean hasExactlyOneLongRunning = (longRunningCount == 1);
            if (hasExactlyOneLongRunning) {
                if (jobSchedulerListener != null) {
                    jobSchedulerListener.onStop(task);
                }
            }
        }
    }
}
