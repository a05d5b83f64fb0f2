/*
 * Returns a list of task info records for callers that need them.
 */
package app.monitor.storage;

import com.raltatia.sdk.domain.model.TaskInfo;

import java.util.List;

public interface TaskInfoProvider {
    List<TaskInfo> getTaskInfos();
}
