/*
 * Immutable value holding four long location settings, with equals, hashCode and toString all
 * built from those same four fields so equal configs hash alike.
 */
package app.sdk.model;

public final class LocationConfig {

  public final long freshnessTimeInMillis;
  public final long updateIntervalMillis;
  public final long distanceFreshnessInMeters;
  public final long newLocationTimeoutInMillis;

  public LocationConfig(
      long freshnessTimeInMillis,
      long updateIntervalMillis,
      long distanceFreshnessInMeters,
      long newLocationTimeoutInMillis) {
    this.freshnessTimeInMillis = freshnessTimeInMillis;
    this.updateIntervalMillis = updateIntervalMillis;
    this.distanceFreshnessInMeters = distanceFreshnessInMeters;
    this.newLocationTimeoutInMillis = newLocationTimeoutInMillis;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    // The class is final, so instanceof admits only LocationConfig itself; it is also false for
    // null.
    if (!(other instanceof LocationConfig)) return false;

    LocationConfig otherConfig = (LocationConfig) other;

    return this.freshnessTimeInMillis == otherConfig.freshnessTimeInMillis
        && this.updateIntervalMillis == otherConfig.updateIntervalMillis
        && this.distanceFreshnessInMeters == otherConfig.distanceFreshnessInMeters
        && this.newLocationTimeoutInMillis == otherConfig.newLocationTimeoutInMillis;
  }

  @Override
  public int hashCode() {
    // Each long is folded to an int by XORing its high and low 32 bits, then combined with the
    // usual 31 multiplier; for 600000, which fits in the low half, the fold gives 600000 itself.
    int result = (int) (freshnessTimeInMillis ^ (freshnessTimeInMillis >>> 32));
    result = 31 * result + (int) (updateIntervalMillis ^ (updateIntervalMillis >>> 32));
    result = 31 * result + (int) (distanceFreshnessInMeters ^ (distanceFreshnessInMeters >>> 32));
    result = 31 * result + (int) (newLocationTimeoutInMillis ^ (newLocationTimeoutInMillis >>> 32));
    return result;
  }

  @Override
  public String toString() {
    // With values 600000, 5000, 50 and 10000 this gives
    // LocationConfig(freshnessTimeInMillis=600000, updateIntervalMillis=5000,
    // distanceFreshnessInMeters=50, newLocationTimeoutInMillis=10000).
    return "LocationConfig(" +
        "freshnessTimeInMillis=" + freshnessTimeInMillis +
        ", updateIntervalMillis=" + updateIntervalMillis +
        ", distanceFreshnessInMeters=" + distanceFreshnessInMeters +
        ", newLocationTimeoutInMillis=" + newLocationTimeoutInMillis +
        ")";
  }
}
