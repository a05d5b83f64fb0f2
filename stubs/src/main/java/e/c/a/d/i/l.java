// Stand-in for Google Maps' listener wrapper handed to the map delegate.
package e.c.a.d.i;

import com.google.android.gms.maps.GoogleMap;

public final class l {
    public l(GoogleMap.b_2 listener) {
    }
}
