/*
 * Registers itself as a provider callback while an SDK callback is set and removes itself when
 * that callback is cleared.
 */
package monitor;

import app.core.sdk.domain.repository.LocationProvider;
import app.sdk.callback.CallbackHolder;

/**
 * Trigger that registers itself with the location provider while a callback is set.
 */
public final class LocationListenerRegistration extends MonitorBase
    implements LocationProvider.ListenerCallback {
  public CallbackHolder.SdkResultListener callback;

  public LocationListenerRegistration(LocationProvider locationProvider) {
    super(locationProvider);
  }

  @Override
  public CallbackHolder.SdkResultListener getCallback() {
    return callback;
  }

  @Override
  public void setCallback(CallbackHolder.SdkResultListener callback) {
    this.callback = callback;
    if (null == callback) {
      unregisterListener();
    } else {
      registerListener();
    }
  }

  /**
   * Fires the callback straight away, without waiting for any location event.
   */
  @Override
  public void start() {
    notifyCallback();
  }

  public final void registerListener() {
    // Locking on the provider makes the check and the register one step against other code that
    // locks the provider, so two calls here cannot both pass the check and register twice.
    synchronized (provider) {
      if (!provider.isCallbackRegistered(this)) {
        // Register when unregistered
        provider.registerCallback(this);
      }
    }
  }

  public final void unregisterListener() {
    synchronized (provider) {
      if (provider.isCallbackRegistered(this)) {
        // Unregister only when registered
        provider.unregisterCallback(this);
      }
    }
  }
}
