// Stand-in for Google Maps' UiSettings.
package e.c.a.d.i;

import android.os.RemoteException;

public final class f_2 {
    public static final class Delegate {
        public boolean mapToolbarEnabled = true;

        /** Shows or hides the map toolbar. */
        public void h(boolean enabled) throws RemoteException {
            mapToolbarEnabled = enabled;
        }
    }

    public final Delegate a = new Delegate();
}
