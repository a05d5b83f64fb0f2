/*
 * Keeps only the newest reading; each add overwrites it.
 */
package app.location;

/**
 * The locations a source received; it keeps the latest.
 */
public class LocationHistory {

  /**
   * volatile makes a reading added on one thread visible to readers on others.
   */
  private volatile LocationReading latest;

  public void add(LocationReading reading) {
    latest = reading;
  }

  public LocationReading latest() {
    return latest;
  }
}
