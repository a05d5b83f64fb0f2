/*
 * Declares the callbacks for a manual task's progress, and Stub, a Binder base class that
 * implementations extend.
 */
package com.raltatia.sdk.data.task;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** What the app hears of a manual task: its start, each result, its completion or error, and its stop. */
public interface OnJobResultTestListener extends IInterface {
    void onStart(String taskId) throws RemoteException;

    void onComplete(String taskId, String result) throws RemoteException;

    void onResultUpdate(String taskId, String name, String value) throws RemoteException;

    void onError(String taskId, String name, String errorMessage) throws RemoteException;

    void onStop(String taskId) throws RemoteException;

    abstract class Stub extends Binder implements OnJobResultTestListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
