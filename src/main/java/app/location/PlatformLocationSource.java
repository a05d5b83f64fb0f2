/*
 * Answers getLastLocation by asking every LocationManager provider for its cached fix and keeping
 * the newest one. It never requests updates of its own.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import app.core.identity.ClientIdentity;

/**
 * The platform's LocationManager as location source: the newest last known location of its
 * providers. Providers it may not read are skipped.
 */
public class PlatformLocationSource implements LocationSource {

  public static final class Holder {
    public static final PlatformLocationSource instance = new PlatformLocationSource();
  }

  @Override
  public LocationReading getLastLocation() {
    Context context = ClientIdentity.appContext;
    // Without the app context no provider can be asked.
    if (context == null) {
      return null;
    }
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Location newest = null;
    for (String provider : manager.getAllProviders()) {
      // A provider that throws, for lack of permission or as unreadable, is skipped and the loop
      // goes on.
      try {
        Location location = manager.getLastKnownLocation(provider);
        // The newest fix by getTime wins. For example, gps at 5000 and network at 8000 give
        // network. On equal times the first one seen stays.
        if (location != null && (newest == null || location.getTime() > newest.getTime())) {
          newest = location;
        }
      } catch (SecurityException | IllegalArgumentException ignored) {
      }
    }
    return newest == null ? null : new LocationReading(newest);
  }
}
