/*
 * Passes each LocationListener update into its FusedLocationSource's history, which
 * getLastLocation reads.
 */
package app.location;

import android.location.Location;
import android.location.LocationListener;

/**
 * Puts each location update of the fused provider into its source's history.
 */
public class FusedLocationCallback implements LocationListener {

  public final FusedLocationSource source;

  public FusedLocationCallback(FusedLocationSource source) {
    this.source = source;
  }

  @Override
  public void onLocationChanged(Location location) {
    // Each update replaces the previous reading. source.history must be set before the first
    // update arrives.
    source.history.add(new LocationReading(location));
  }
}
