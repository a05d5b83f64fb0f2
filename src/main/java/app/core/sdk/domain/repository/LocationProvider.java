/*
 * Implementations keep two separate registries. A LocationListener gets every LocationInfo, while
 * a ListenerCallback only learns that updates have begun. The is-registered queries let callers
 * avoid registering twice.
 */
package app.core.sdk.domain.repository;

import app.sdk.model.LocationInfo;

/**
 * Location updates: listeners get each new location, callbacks are told when updates start.
 */
public interface LocationProvider {
  /** The latest location, or null before the first one. */
  LocationInfo getLastLocation();

  boolean isRegistered(LocationListener listener);

  void register(LocationListener listener);

  void unregister(LocationListener listener);

  boolean isCallbackRegistered(ListenerCallback callback);

  void registerCallback(ListenerCallback callback);

  void unregisterCallback(ListenerCallback callback);

  interface LocationListener {
    void onLocationChanged(LocationInfo location);
  }

  interface ListenerCallback {
    /**
     * Takes no location; it only signals that updates have started.
     */
    void start();
  }
}
