package app.tasks;

import com.raltatia.sdk.domain.task.TaskState;

import app.monitor.storage.TaskRepository;
import monitor.AtomicFlag;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Starts and resets tasks. The start listener is always notified before the run listener.
 */
public final class TaskExecutor {
    public final TaskListener startListener;
    public final TaskListener runListener;
    public final TaskListener scheduleListener;
    public final ExecutionPlanner scheduler;
    public final TaskRepository repository;
    public final AtomicFlag timeProvider;
    
    public TaskExecutor(TaskListener startListener, TaskListener runListener,
                        TaskListener scheduleListener, ExecutionPlanner scheduler,
                        TaskRepository repository, AtomicFlag timeProvider) {
        this.startListener = startListener;
        this.runListener = runListener;
        this.scheduleListener = scheduleListener;
        this.scheduler = scheduler;
        this.repository = repository;
        this.timeProvider = timeProvider;
        Class<?> listenerClass = this.runListener.getClass();
        String className = listenerClass.getSimpleName();
    }
    
    public final Task resetToReady(Task task) {
        task.tag();
        Task copiedTask = Task.copy(task, 0L, null, null, null, null, null, null, null, null,
                null, null, false, false, false, null, 28671);
        // The state is set on the first copy and passed again to the second copy, so the saved
        // task is READY.
        TaskState readyState = TaskState.READY;
        copiedTask.state = readyState;
        Task finalTask = Task.copy(copiedTask, 0L, null, null, null, null, null, null, null, null,
                null, readyState, false, false, false, null, 31743);
        // Saved before the listeners hear of the cancel.
        repository.save(finalTask);
        startListener.onCancel(finalTask);
        runListener.onCancel(finalTask);
        return finalTask;
    }
    
    public final void execute(Task task) {
        task.tag();
        startListener.onStart(task);
        runListener.onStart(task);
        
        // Starting a network intensive task clears the flag that the planner checks before it lets
        // such tasks run.
        if (task.isNetworkIntensive) {
            task.tag();
            timeProvider.clear();
        }
        
        boolean isLongRunningOnShort = task.schedule.isLongRunningOnShortSchedule();
        if (isLongRunningOnShort) {
            // The schedule listener fires only when exactly one running task is long-running on a
            // short schedule. Zero, or two or more, do not fire it.
            List<Task> runningTasks = repository.getRunning();
            
            int longRunningCount = 0;
            if (runningTasks instanceof Collection && runningTasks.isEmpty()) {
                longRunningCount = 0;
            } else {
                for (Task t : runningTasks) {
                    if (t.schedule.isLongRunningOnShortSchedule()) {
                        longRunningCount++;
                        // Reports an int overflow of the count instead of letting it wrap.
                        if (longRunningCount < 0) {
                            CollectionsKt.throwCountOverflow();
                        }
                    }
                }
            }
            
            task.tag();
            boolean hasExactlyOneLongRunning = (longRunningCount == 1);
            if (hasExactlyOneLongRunning) {
                task.tag();
                if (scheduleListener != null) {
                    scheduleListener.onStart(task);
                }
            }
        } else {
            task.tag();
        }
    }
}
