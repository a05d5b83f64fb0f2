package e.d.a.k;

import android.os.RemoteException;

/**
 * The current SDK's speed-test service interface: d sets its data-collection value.
 */
public interface d_2 {
    void d(int dataCollection) throws RemoteException;
}
