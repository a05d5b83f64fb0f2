/*
 * accept returns true when a location counts; getLocationConfig supplies the distance that the
 * test depends on.
 */
package app.core.sdk.domain.location;

import app.sdk.model.LocationConfig;
import app.sdk.model.LocationInfo;

/**
 * Decides which new locations count; the config, when there is one, gives the distance that
 * makes a location new.
 */
public interface LocationFilter {
  LocationConfig getLocationConfig();

  boolean accept(LocationInfo location);
}
