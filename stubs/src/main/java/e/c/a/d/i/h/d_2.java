// Stand-in for Google Maps' MarkerOptions: position b_3 and icon e_4.
package e.c.a.d.i.h;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

public final class d_2 {
    public LatLng b_3;
    public BitmapDescriptor e_4;
}
