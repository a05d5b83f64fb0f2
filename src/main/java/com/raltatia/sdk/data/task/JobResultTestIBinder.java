/*
 * Declares the calls that add and remove result listeners, and Stub, a binder base class that an
 * implementation extends.
 */
package com.raltatia.sdk.data.task;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The task service's binder: the app registers the listener that hears of a manual task's results.
 * The service runs in the app's process (the manifest names no other), so the binder is used directly.
 */
public interface JobResultTestIBinder extends IInterface {
    void addListener(OnJobResultTestListener listener) throws RemoteException;

    void removeListener(OnJobResultTestListener listener) throws RemoteException;

    abstract class Stub extends Binder implements JobResultTestIBinder {
        private static final String DESCRIPTOR = "com.raltatia.sdk.data.task.JobResultTestIBinder";

        public Stub() {
            // Registering itself under DESCRIPTOR lets queryLocalInterface return this object
            // within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /** The binder's interface, or null for a null binder or one of another kind. */
        public static JobResultTestIBinder asInterface(IBinder binder) {
            // queryLocalInterface also gives null for a binder from another process, since no
            // proxy is built here.
            return binder == null ? null : (JobResultTestIBinder) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
