package monitor;

import app.trigger.TriggerCallbackHolder;
import app.core.sdk.domain.repository.LocationProvider;

/**
 * Trigger that could subscribe for location provider changes
 */
public abstract class MonitorBase extends TriggerCallbackHolder {

  /**
   * LocationListenerRegistration locks on this provider to keep its register and unregister checks
   * atomic.
   */
  public final LocationProvider provider;

  public MonitorBase(LocationProvider provider) {
    this.provider = provider;
  }
}
