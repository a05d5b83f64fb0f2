/*
 * Stores tasks and finds them by name, with saves, updates, resets and per-task counters and start
 * time; ExecutionPlanner uses findByName to detect deleted tasks, and TaskExecutor uses getRunning
 * and save.
 */
package app.monitor.storage;

import app.tasks.Task;
import app.sdk.callback.BaseTrigger;

import java.util.List;

public interface TaskRepository {
    int countMatching(BaseTrigger trigger);

    long insert(Task task);

    Task findByName(String name);

    List<Task> getAll();

    Task update(Task task);

    List<String> getNames();

    List<Task> getRunning();

    boolean remove(Task task);

    long getTaskId(Task task);

    int getRunCount(Task task);

    int getFailureCount(Task task);

    long getStartTime(Task task);

    Task save(Task task);

    int getRepeatCount(Task task);

    Task reset(Task task);
}
