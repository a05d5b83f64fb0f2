/*
 * Filters locations for the LocationFilter contract, with accept deferring to isValid. A location
 * passes only when it is non-null and has both coordinates, and, when a config is set, its age is
 * within that config's freshness window.
 */
package app.sdk.core.domain.location;

import app.core.sdk.domain.location.LocationFilter;
import app.sdk.model.LocationConfig;
import app.sdk.model.LocationInfo;

/**
 * A location is valid when it has both coordinates and, with a config, is no older than its
 * freshness time.
 */
public final class LocationValidator implements LocationFilter {
  public final LocationConfig locationConfig;

  public LocationValidator(LocationConfig locationConfig) {
    this.locationConfig = locationConfig;
  }

  public boolean isValid(LocationInfo location) {
    // Age is now minus location.time in ms. With freshnessTimeInMillis 60,000, a fix 90,000 ms old
    // fails, while a null config skips the age test entirely.
    return location != null && location.latitude != null && location.longitude != null
        && (locationConfig == null
            || System.currentTimeMillis() - location.time <= locationConfig.freshnessTimeInMillis);
  }

  @Override
  public LocationConfig getLocationConfig() {
    return locationConfig;
  }

  @Override
  public boolean accept(LocationInfo location) {
    return isValid(location);
  }
}
