/*
 * Registers the callback with the location client and answers getLastLocation from the history
 * that the callback fills. A reading exists only after start and at least one update.
 */
package app.location;

import app.config.RemoteConfig;
import app.playservices.LocationApi;
import app.playservices.LocationApiClient;
import app.status.SdkStatus;
import app.tools.SdkState;

/**
 * The fused location provider as location source: the latest update it received since start.
 * Its caller sets every field before start().
 */
public class FusedLocationSource implements LocationSource {

  public static final class Holder {
    /**
     * The JVM creates this instance once, when Holder is first used.
     */
    public static final FusedLocationSource instance = new FusedLocationSource();
  }

  public SdkStatus status;
  public LocationHistory history;
  public LocationApi locationClient;
  public LocationApiClient settingsClient;
  public SdkState sdkState;
  public RemoteConfig config;
  public SdkState.LocationParameters locationParameters;
  public FusedLocationCallback callback;

  public void start() {
    // locationClient, locationParameters and callback must be set before this call.
    locationClient.requestLocationUpdates(locationParameters, callback);
  }

  @Override
  public LocationReading getLastLocation() {
    // Returns null while history is unset or before any update has arrived.
    return history == null ? null : history.latest();
  }
}
