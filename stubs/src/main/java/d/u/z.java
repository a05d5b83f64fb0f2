// Stand-in for Google Maps' CameraUpdateFactory.
package d.u;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class z {
    /** A camera update to the target at the zoom. */
    public static e.c.a.d.i.a a(LatLng target, float zoom) {
        return new e.c.a.d.i.a(new CameraPosition(target, zoom));
    }
}
