package monitor;

import app.trigger.TriggerCallbackHolder;
import app.monitor.storage.ConnectionInfo;

/**
 * Only stores the ConnectionInfo and adds no methods of its own.
 */
public final class LocationStateMonitor extends TriggerCallbackHolder {
  public final ConnectionInfo locationProvider;

  public LocationStateMonitor(ConnectionInfo locationProvider) {
    this.locationProvider = locationProvider;
  }
}
