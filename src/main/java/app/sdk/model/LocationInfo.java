package app.sdk.model;

/**
 * A location fix: coordinates (null when unknown) and the time it was taken, in epoch millis.
 */
public final class LocationInfo {
  public final Double latitude;
  public final Double longitude;
  public final long time;

  public LocationInfo(Double latitude, Double longitude, long time) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.time = time;
  }
}
