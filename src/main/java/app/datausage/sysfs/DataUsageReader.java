package app.datausage.sysfs;

import com.raltatia.sdk.data.measurements.datausagereading.DataDirection;
import com.raltatia.sdk.data.measurements.datausagereading.DataInterface;
import com.raltatia.sdk.data.measurements.datausagereading.DataUnit;

import app.core.sdk.data.telephony.SystemPropertyReader;
import app.sdk.holder.DeviceInfo;

public final class DataUsageReader {
  public final DataUsageSource reader;
  public final DeviceInfo settings;
  public final SystemPropertyReader telephony;

  public DataUsageReader(
      DeviceInfo settings,
      SystemPropertyReader telephony) {
    this.settings = settings;
    this.telephony = telephony;
    // The source is chosen once, at construction. A later change in supportsStatisticsPath does
    // not switch sources.
    this.reader =
        settings.supportsStatisticsPath()
            ?
            new StatisticsDataUsageSource() :
            new DataUsageReader2(telephony);
  }

  /**
   * Delegates to the source chosen at construction. The boxed Long allows a null result.
   */
  public final Long readUsage(DataInterface dInterface,
                              DataDirection dDirection,
                              DataUnit dUnit) {
    return reader.readUsage(dInterface, dDirection, dUnit);
  }

}
