// Stand-in for Google Maps' marker delegate: position, icon and tag of one marker on its map.
package e.c.a.d.g.f;

import android.os.RemoteException;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import e.c.a.d.e.c_2;
import e.c.a.d.i.GoogleMapDelegate;

public final class g_2 {
    private final GoogleMapDelegate map;
    public final LatLng position;
    public final BitmapDescriptor icon;
    public Object tag;

    public g_2(GoogleMapDelegate map, LatLng position, BitmapDescriptor icon) {
        this.map = map;
        this.position = position;
        this.icon = icon;
    }

    public void remove() throws RemoteException {
        map.markers.remove(this);
    }

    /** Sets the tag. */
    public void a(c_2 tag) throws RemoteException {
        this.tag = tag.a;
    }
}
