// Stand-in for Google Maps' CameraUpdate: the camera position to move to.
package e.c.a.d.i;

import com.google.android.gms.maps.model.CameraPosition;

public final class a {
    public final CameraPosition a;

    public a(CameraPosition position) {
        this.a = position;
    }
}
