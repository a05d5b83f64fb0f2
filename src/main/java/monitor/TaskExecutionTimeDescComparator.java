/*
 * Sorts TaskInfo items with the latest execution time first by swapping the arguments to
 * compareValues, so null times end up last.
 */
package monitor;

import com.raltatia.sdk.domain.model.TaskInfo;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class TaskExecutionTimeDescComparator<T> implements Comparator<T> {
  @Override
  public final int compare(T a, T b) {
    return ComparisonsKt.compareValues(((TaskInfo) b).getExecutionTime(),
        ((TaskInfo) a).getExecutionTime());
  }
}
