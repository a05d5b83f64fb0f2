/*
 * Collects task ids that can be read as a list and cleared together.
 */
package app.monitor.storage;

import java.util.List;

public interface PendingTaskIds {
    List<Long> getIds();

    void add(long id);

    void clear();
}
