/*
 * One binder call that hands the service an integer data-collection value; it may fail with
 * RemoteException.
 */
package com.raltatia.datacollection.internal;

import android.os.RemoteException;

/**
 * The current SDK's speed-test service interface: setDataCollection sets its data-collection value.
 */
public interface IDataCollectionService {
    void setDataCollection(int dataCollection) throws RemoteException;
}
