/*
 * Defines the one read operation shared by the statistics and sysfs usage sources: given an
 * interface, direction and unit, return a usage count as a boxed Long.
 */
package app.datausage.sysfs;

import com.raltatia.sdk.data.measurements.datausagereading.DataDirection;
import com.raltatia.sdk.data.measurements.datausagereading.DataInterface;
import com.raltatia.sdk.data.measurements.datausagereading.DataUnit;

public interface DataUsageSource {
  Long readUsage(DataInterface dataInterface,
                 DataDirection dataDirection,
                 DataUnit dataUnit);
}
