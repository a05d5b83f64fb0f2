/*
 * Orders TaskInfo items by execution time, earliest first, with Kotlin's compareValues placing
 * null times first.
 */
package monitor;

import com.raltatia.sdk.domain.model.TaskInfo;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class TaskExecutionTimeAscComparator<T> implements Comparator<T> {
  @Override
  public final int compare(T a, T b) {
    // Items that are not TaskInfo fail the cast with ClassCastException.
    return ComparisonsKt.compareValues(
        ((TaskInfo) a).getExecutionTime(),
        ((TaskInfo) b).getExecutionTime());
  }
}
