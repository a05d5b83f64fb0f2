/*
 * Two calls a speed test reports through: one for each stage it reaches, with the result so far,
 * and one for a stage that failed.
 */
package com.raltatia.datacollection.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;

/**
 * The app's callback for a speed test of the current SDK's service: onProgress each stage with the
 * result so far, onError the stage that failed (its ordinal). The service runs in the app's process,
 * so the binder is used directly.
 */
public interface ISpeedTestCallback extends IInterface {
    void onProgress(SpeedTestResult result, SpeedTestState state) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    /**
     * The stub is its own binder, so asBinder returns the same object that the service then calls
     * directly.
     */
    abstract class Stub extends Binder implements ISpeedTestCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
