/*
 * Records task ids; ExecutionPlanner does nothing for a task whose id it already contains.
 */
package app.monitor.storage;

import app.tasks.Task;

public interface TaskStore {
    void save(Task task);

    boolean containsId(long id);

    void clear();
}
