package e.d.a.k;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The current SDK's speed-test service as the app binds it: a starts a manual speed test that
 * reports to the callback, b stops it.
 */
public interface b extends IInterface {
    void a(e.d.a.k.a callback) throws RemoteException;

    void b() throws RemoteException;

    abstract class a extends Binder implements b {
        private static final String DESCRIPTOR = "e.d.a.k.b";

        public a() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The binder's interface, or null for a null binder or one of another kind. */
        public static b a(IBinder binder) {
            return binder == null ? null : (b) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
