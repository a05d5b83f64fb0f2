/*
 * Watches location updates from the shared provider and notifies its callback when a new fix
 * passes the location filter and lies at least the configured freshness distance from the
 * provider's last location. setCallback ties registration with the provider to whether a callback
 * is set, checking the current registration first so that repeated calls do no extra work.
 */
package monitor;

import android.location.Location;

import app.core.sdk.domain.location.LocationFilter;
import app.sdk.model.LocationConfig;
import app.sdk.model.LocationInfo;
import app.core.sdk.domain.repository.LocationProvider;
import app.sdk.callback.CallbackHolder;

/**
 * A location monitor that notifies when a new location is accepted by the filter
 * and lies far enough from the last known location.
 */
public final class LocationDistanceFilter extends MonitorBase
    implements LocationProvider.LocationListener {
  public final LocationFilter locationFilter;
  public CallbackHolder.SdkResultListener callback;

  public LocationDistanceFilter(LocationProvider locationProvider,
                                LocationFilter locationFilter) {
    super(locationProvider);
    this.locationFilter = locationFilter;
  }

  @Override
  public CallbackHolder.SdkResultListener getCallback() {
    return callback;
  }

  @Override
  public void setCallback(CallbackHolder.SdkResultListener callback) {
    this.callback = callback;
    if (null == callback) {
      // Unregister only when registered
      if (provider.isRegistered(this))
        provider.unregister(this);
    } else {
      // Register when unregistered
      if (!provider.isRegistered(this))
        provider.register(this);
    }
  }

  @Override
  public void onLocationChanged(LocationInfo newLocation) {
    // Until the provider has a last location, every update notifies without any distance or filter
    // check.
    if (null != provider.getLastLocation()) {
      final LocationInfo lastLocation = provider.getLastLocation();
      boolean isFarEnough = true;
      if (lastLocation != null) {
        final Double lastLatitude = lastLocation.latitude;
        float distance;
        if (lastLatitude != null && lastLocation.longitude != null
            && newLocation.latitude != null && newLocation.longitude != null) {
          float[] results = new float[1];
          // distanceBetween writes the distance in meters into results[0].
          Location.distanceBetween(lastLatitude, lastLocation.longitude,
              newLocation.latitude, newLocation.longitude, results);
          distance = results[0];
        } else {
          // Unknown distance when a coordinate is missing
          distance = -1.0F;
        }
        final LocationConfig locationConfig = locationFilter.getLocationConfig();
        // The threshold is distanceFreshnessInMeters, or 0 when there is no config; for example, a
        // fix 150 m away checked against 200 m fails (150 >= 200 is false), and a missing
        // coordinate (-1) fails even the 0 default.
        if (!(distance >= (locationConfig != null ? locationConfig.distanceFreshnessInMeters : 0L))) {
          isFarEnough = false;
        }
      }
      // The filter is consulted even when the distance check has already failed.
      final boolean isAcceptable = this.locationFilter.accept(newLocation);
      if (isFarEnough && isAcceptable) {
        notifyCallback();
      }
    } else {
      notifyCallback();
    }
  }

}
