/*
 * A boxed Boolean lets on, off and unknown be told apart.
 */
package app.core.sdk.domain.model;

/**
 * Whether location is switched on in the device settings; null when it cannot be told.
 */
public final class LocationState {
  public final Boolean enabled;

  public LocationState(Boolean enabled) {
    this.enabled = enabled;
  }
}
