package app.location;

/**
 * Where the current SDK reads the device's location from.
 */
public interface LocationSource {

  /** The latest location, or null when there is none. */
  LocationReading getLastLocation();
}
