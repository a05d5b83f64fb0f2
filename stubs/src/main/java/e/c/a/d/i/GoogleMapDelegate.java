// Stand-in for Google Maps' map delegate: keeps the markers and the camera in memory.
package e.c.a.d.i;

import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import e.c.a.d.g.f.g_2;
import e.c.a.d.i.h.d_2;

public final class GoogleMapDelegate {
    public final List<g_2> markers = new ArrayList<>();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);

    public void a(l listener) throws RemoteException {
    }

    /** Adds a marker. */
    public g_2 a(d_2 options) throws RemoteException {
        g_2 marker = new g_2(this);
        markers.add(marker);
        return marker;
    }

    /** Removes a marker; true when it was on the map. */
    public boolean a(e.c.a.d.i.h.b marker) throws RemoteException {
        return markers.remove(marker.a);
    }

    /** Moves the camera. */
    public void b(CameraPosition position) throws RemoteException {
        camera = position;
    }

    public void clear() throws RemoteException {
        markers.clear();
    }
}
