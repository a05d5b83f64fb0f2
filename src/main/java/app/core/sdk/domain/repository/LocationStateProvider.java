/*
 * getSettings reads the setting when asked; StateListener gets the same LocationState type on each
 * change.
 */
package app.core.sdk.domain.repository;

import app.core.sdk.domain.model.LocationState;

/**
 * The device's location setting; registered listeners are told when it changes.
 */
public interface LocationStateProvider {
  LocationState getSettings();

  void register(StateListener listener);

  void unregister(StateListener listener);

  interface StateListener {
    void onLocationStateChanged(LocationState locationState);
  }
}
