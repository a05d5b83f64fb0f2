/*
 * Wraps a LocationManager and asks it for updates from every currently enabled provider, using the
 * same interval, minimum distance and listener for each. Callbacks arrive on the main looper. A
 * provider whose request throws SecurityException, as happens without the needed location
 * permission, is skipped and the loop goes on to the next one.
 */
package app.playservices;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import app.tools.SdkState;

/**
 * The fused location client, handed on to the platform's LocationManager: updates come from
 * every enabled provider it may read.
 */
public class LocationApi {

  public final LocationManager locationManager;

  public LocationApi(LocationManager locationManager) {
    this.locationManager = locationManager;
  }

  public static LocationApi createClient(Context context) {
    return new LocationApi((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
  }

  public void requestLocationUpdates(
      SdkState.LocationParameters parameters, LocationListener listener) {
    // getProviders(true) lists only the providers enabled at this moment; a provider enabled later
    // gets no request.
    for (String provider : locationManager.getProviders(true)) {
      try {
        locationManager.requestLocationUpdates(
            provider,
            parameters.intervalMillis,
            parameters.minDistanceMeters,
            listener,
            Looper.getMainLooper());
      } catch (SecurityException ignored) {
      }
    }
  }
}
