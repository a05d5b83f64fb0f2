/*
 * Binder interface for starting and stopping the manual speed test, with a Stub that registers
 * itself under a descriptor string so that asInterface can find it.
 */
package com.raltatia.datacollection.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The current SDK's speed-test service as the app binds it: startSpeedTest starts a manual speed
 * test that reports to the callback, stopSpeedTest stops it.
 */
public interface ISpeedTestService extends IInterface {
    void startSpeedTest(ISpeedTestCallback callback) throws RemoteException;

    void stopSpeedTest() throws RemoteException;

    abstract class Stub extends Binder implements ISpeedTestService {
        private static final String DESCRIPTOR = "e.d.a.k.b";

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // very object when the binder lives in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The binder's interface, or null for a null binder or one of another kind. */
        public static ISpeedTestService asInterface(IBinder binder) {
            // A binder from another process has no local interface, so the cast receives null and
            // the method returns null.
            return binder == null ? null : (ISpeedTestService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
