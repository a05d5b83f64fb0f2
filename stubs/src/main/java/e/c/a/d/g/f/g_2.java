// Stand-in for Google Maps' marker delegate: the tag of one marker on its map.
package e.c.a.d.g.f;

import android.os.RemoteException;

import e.c.a.d.e.c_2;
import e.c.a.d.i.GoogleMapDelegate;

public final class g_2 {
    private final GoogleMapDelegate map;
    public Object tag;

    public g_2(GoogleMapDelegate map) {
        this.map = map;
    }

    public void remove() throws RemoteException {
        map.markers.remove(this);
    }

    /** Sets the tag. */
    public void a(c_2 tag) throws RemoteException {
        this.tag = tag.a;
    }
}
