/*
 * Sorts TaskInfo items by ascending execution time through compareValues, which ranks a null time
 * below any value; non-TaskInfo items throw at the cast.
 */
package monitor;

import com.raltatia.sdk.domain.model.TaskInfo;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class TaskExecutionTimeComparator<T> implements Comparator<T> {
  @Override
  public final int compare(T a, T b) {
    return ComparisonsKt.compareValues(
        ((TaskInfo) a).getExecutionTime(),
        ((TaskInfo) b).getExecutionTime()
    );
  }
}
