package monitor;

import app.trigger.TriggerCallbackHolder;
import app.monitor.storage.ConnectionInfo;

public final class LocationAvailabilityMonitor extends TriggerCallbackHolder {
  public final ConnectionInfo locationProvider;

  public LocationAvailabilityMonitor(ConnectionInfo locationProvider) {
    this.locationProvider = locationProvider;
  }

  /**
   * Returns whatever the given ConnectionInfo reports from isConnected. No location service is
   * queried here.
   */
  public final boolean isLocationEnabled() {
    return locationProvider.isConnected();
  }
}
