package app.location;

import android.location.Location;

/**
 * A location fix: coordinates and the time it was taken, in epoch millis.
 */
public class LocationReading {

  public final double latitude;
  public final double longitude;
  public final long time;

  public LocationReading(Location location) {
    latitude = location.getLatitude();
    longitude = location.getLongitude();
    time = location.getTime();
  }
}
