/*
 * Reads data-usage counters for an interface, direction and unit through one of two sources chosen
 * once at construction: a statistics-based source when the device info reports support for it,
 * otherwise a sysfs source built with the reflection helper.
 */
package app.datausage.sysfs;

import com.raltatia.sdk.data.measurements.datausagereading.DataDirection;
import com.raltatia.sdk.data.measurements.datausagereading.DataInterface;
import com.raltatia.sdk.data.measurements.datausagereading.DataUnit;

import app.core.sdk.data.telephony.ReflectionInvoker;
import app.sdk.holder.DeviceInfo;

public final class DataUsageReader {
  public final DataUsageSource source;
  public final DeviceInfo deviceInfo;
  public final ReflectionInvoker invoker;

  public DataUsageReader(
      DeviceInfo deviceInfo,
      ReflectionInvoker invoker) {
    this.deviceInfo = deviceInfo;
    this.invoker = invoker;
    // The choice is fixed for the reader's lifetime, so a change in device support is only seen by
    // a newly built reader.
    this.source =
        deviceInfo.supportsStatisticsPath()
            ?
            new StatisticsDataUsageSource() :
            new SysfsDataUsageSource(invoker);
  }

  /**
   * Delegates straight to the chosen source and returns its boxed result unchanged.
   */
  public final Long readUsage(DataInterface dInterface,
                              DataDirection dDirection,
                              DataUnit dUnit) {
    return source.readUsage(dInterface, dDirection, dUnit);
  }

}
