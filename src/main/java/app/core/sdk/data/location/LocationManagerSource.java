/*
 * Adapts the platform LocationManager to the SDK's location and location-setting interfaces.
 * Registering or unregistering a listener or a callback calls updateRequests. updateRequests
 * starts passive updates when the first listener or callback arrives and removes them when the
 * last one leaves. Each platform fix becomes a LocationInfo that goes to the listeners and then
 * into lastLocation. A BroadcastWatcher on PROVIDERS_CHANGED_ACTION runs onSettingChanged, which
 * sends the current LocationState to every state listener.
 */
package app.core.sdk.data.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.core.sdk.domain.model.LocationState;
import app.core.sdk.domain.repository.LocationProvider;
import app.core.sdk.domain.repository.LocationStateProvider;
import app.sdk.model.LocationInfo;
import monitor.BroadcastWatcher;

/**
 * LocationManager as the SDK's location source: passive location updates run while anyone is
 * registered for them, and the location setting is watched while state listeners are registered.
 */
public final class LocationManagerSource
    implements LocationProvider, LocationStateProvider, android.location.LocationListener {
  public final LocationManager locationManager;
  /**
   * Copy-on-write sets let the main-looper loop over listeners while other threads register or
   * unregister, and they ignore duplicate registrations.
   */
  public final Set<LocationListener> listeners = new CopyOnWriteArraySet<>();
  public final Set<ListenerCallback> callbacks = new CopyOnWriteArraySet<>();
  public final Set<StateListener> stateListeners = new CopyOnWriteArraySet<>();
  public final BroadcastWatcher settingChanges;
  /**
   * Set only by onLocationChanged; volatile, so getLastLocation on any thread sees the latest
   * value.
   */
  public volatile LocationInfo lastLocation;
  /**
   * True while this object is registered with the LocationManager; changed only inside the
   * synchronized updateRequests.
   */
  public boolean updating;

  public LocationManagerSource(Context context) {
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    settingChanges = new BroadcastWatcher(context, this::onSettingChanged,
        LocationManager.PROVIDERS_CHANGED_ACTION);
  }

  /**
   * The latest location heard; while no updates run and none was heard, the last that the device
   * knows (its passive provider), which needs the location permission.
   */
  @Override
  public LocationInfo getLastLocation() {
    // The device cache is used only when nothing has been heard and updates are off. A location
    // heard before updates stopped is still returned as it is.
    if (lastLocation != null || updating || locationManager == null) return lastLocation;
    try {
      Location known = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
      // Only latitude, longitude and fix time are kept from the platform Location.
      return known == null ? null : new LocationInfo(known.getLatitude(), known.getLongitude(), known.getTime());
    } catch (SecurityException e) {
      return null;
    }
  }

  @Override
  public boolean isRegistered(LocationListener listener) {
    return listeners.contains(listener);
  }

  @Override
  public void register(LocationListener listener) {
    listeners.add(listener);
    updateRequests();
  }

  @Override
  public void unregister(LocationListener listener) {
    listeners.remove(listener);
    updateRequests();
  }

  @Override
  public boolean isCallbackRegistered(ListenerCallback callback) {
    return callbacks.contains(callback);
  }

  @Override
  public void registerCallback(ListenerCallback callback) {
    callbacks.add(callback);
    updateRequests();
  }

  @Override
  public void unregisterCallback(ListenerCallback callback) {
    callbacks.remove(callback);
    updateRequests();
  }

  /** Without the location permission no updates start and the callbacks are not told. */
  public synchronized void updateRequests() {
    boolean wanted = !listeners.isEmpty() || !callbacks.isEmpty();
    // Acts only when the wanted state changes. For example, a second listener joining while
    // updates run returns here, so updates are not requested again and the callbacks are not told
    // again.
    if (wanted == updating) return;
    if (wanted) {
      try {
        // The passive provider with 0 ms and 0 m minimums delivers every fix that other apps
        // obtain, on the main looper, without starting a provider itself.
        locationManager.requestLocationUpdates(
            LocationManager.PASSIVE_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
      } catch (SecurityException e) {
        // updating stays false, so the next registration tries again.
        return;
      }
      updating = true;
      // Callbacks are told only at this moment, when updates begin; a callback that joins while
      // updates already run gets no start call.
      for (ListenerCallback callback : callbacks) callback.start();
    } else {
      // Callbacks get no call when updates stop.
      locationManager.removeUpdates(this);
      updating = false;
    }
  }

  /** Listeners see the new location while getLastLocation still gives the one before it. */
  @Override
  public void onLocationChanged(Location location) {
    LocationInfo info = new LocationInfo(location.getLatitude(), location.getLongitude(),
        location.getTime());
    for (LocationListener listener : listeners) listener.onLocationChanged(info);
    lastLocation = info;
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {}

  @Override
  public void onProviderEnabled(String provider) {}

  @Override
  public void onProviderDisabled(String provider) {}

  @Override
  public LocationState getSettings() {
    if (locationManager == null) return new LocationState(null);
    // On API 28 and up the overall location setting is read; on older devices location counts as
    // on when either the GPS or the network provider is enabled.
    return new LocationState(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
        ? locationManager.isLocationEnabled()
        : locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
  }

  @Override
  public void register(StateListener listener) {
    stateListeners.add(listener);
    // Watching is turned on with every state listener, and turned off in unregister once none
    // remain.
    settingChanges.watch(true);
  }

  @Override
  public void unregister(StateListener listener) {
    stateListeners.remove(listener);
    settingChanges.watch(!stateListeners.isEmpty());
  }

  public void onSettingChanged() {
    // The setting is read once per broadcast, and every state listener gets the same LocationState
    // object.
    LocationState state = getSettings();
    for (StateListener listener : stateListeners) listener.onLocationStateChanged(state);
  }
}
