package app.tasks;

/**
 * TaskExecutor calls onStop when it stops a task and onCancel when it resets one; the task
 * scheduler hands a task to onSchedule.
 */
public interface TaskListener {
    void onStop(Task task);

    void onSchedule(Task task, int executionCount, boolean runNow);

    void onCancel(Task task);
}
