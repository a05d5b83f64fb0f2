// Stand-in for Google Maps' UiSettings.
package e.c.a.d.i;

import android.os.RemoteException;

public final class f_2 {
    public static final class Delegate {
        /** Shows or hides the map toolbar (there is none to show). */
        public void h(boolean enabled) throws RemoteException {
        }
    }

    public final Delegate a = new Delegate();
}
