/*
 * Copies only latitude and longitude out of a platform Location; its time and accuracy are not
 * kept.
 */
package app.location;

import android.location.Location;

/**
 * A location fix: its coordinates.
 */
public class LocationReading {

  public final double latitude;
  public final double longitude;

  public LocationReading(Location location) {
    latitude = location.getLatitude();
    longitude = location.getLongitude();
  }
}
