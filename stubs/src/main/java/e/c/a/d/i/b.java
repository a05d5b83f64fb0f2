// Stand-in for Google Maps' GoogleMap: a front for its delegate, which keeps markers and camera in memory.
package e.c.a.d.i;

import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class b {
    /** A map listener with nothing to override. */
    public interface b_2 {
    }

    public final GoogleMapDelegate a;
    private final f_2 settings;

    public b(GoogleMapDelegate delegate) {
        this.a = delegate;
        this.settings = new f_2();
    }

    /** The map's UI settings. */
    public f_2 a() {
        return settings;
    }

    /** Moves the camera. */
    public void a(a update) {
        try {
            a.b(update.a);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
