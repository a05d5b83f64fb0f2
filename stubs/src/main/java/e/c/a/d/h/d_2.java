// Stand-in for play services' LocationServices: the fused location API hands on to Android's LocationManager.
package e.c.a.d.h;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import e.c.a.d.d.k.c_2;

public final class d_2 {
    public static final class FusedLocationApi {
        /** The newest last known location of the device's providers, or null (none, or no permission). */
        public Location a(c_2 client) {
            LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
            Location newest = null;
            try {
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                }
            } catch (SecurityException e) {
                return null;
            }
            return newest;
        }
    }

    public static final e.c.a.d.d.k.a c = new e.c.a.d.d.k.a();
    public static final FusedLocationApi d = new FusedLocationApi();
}
