package app.tasks;

/**
 * TaskExecutor calls onStart when a task starts and onCancel when it resets one.
 */
public interface TaskListener {
    void onStart(Task task);

    void onFinish(Task task, int code, boolean flag);

    void onCancel(Task task);
}
