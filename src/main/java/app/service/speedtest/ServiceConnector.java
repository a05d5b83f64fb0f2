/*
 * Base for binding to an Android service: subclasses supply the service class and the conversion
 * from IBinder to interface I. bind starts a BIND_AUTO_CREATE binding only while no interface is
 * held, and unbind releases it only if bindService reported success. When a listener is present,
 * onServiceConnected sends that listener's request to the service and unbinds straight away.
 */
package app.service.speedtest;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import e.c.a.e.g0.h_2;

import com.raltatia.datacollection.internal.IDataCollectionService;

import app.settings.ConnectionListener;

public abstract class ServiceConnector<I> implements ServiceConnection {

    public I service;
    public ServiceListener listener;
    /**
     * Holds the return value of bindService, so it is false when the system could not bind.
     */
    public boolean bound = false;

    public ServiceConnector(ServiceListener listener) {
        this.listener = listener;
    }

    public abstract Class getServiceClass();

    public abstract I asInterface(IBinder service);




    public void bind(Context context) {
        if (service == null) {
            bound = context.bindService(
                    new Intent(context, getServiceClass()),
                    this,
                    Context.BIND_AUTO_CREATE
            );
        }
    }

    public void unbind(Context context) {
        if (bound) {
            context.unbindService(this);
            // Reset so a repeated unbind does nothing, since unbindService on a connection that is
            // not bound throws IllegalArgumentException.
            bound = false;
        }
    }

    @Override
    public void onBindingDied(ComponentName name) {
        // Clears both fields so a later bind issues a fresh bindService; unbindService is not
        // called here.
        service = null;
        bound = false;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The subclass turns the raw binder into its interface type.
        service = this.asInterface(iBinder);
        // The listener must be a ConnectionListener and the service an IDataCollectionService, or the
        // casts throw. On RemoteException the error is logged and the connection stays bound.
        if (listener != null) {
            // hand the listener's request to the connected service, then unbind
            ConnectionListener connectionListener = (ConnectionListener) listener;
            IDataCollectionService connectedService = (IDataCollectionService) service;
            try {
                connectedService.setDataCollection(connectionListener.request);
                unbind(connectionListener.activity);
            } catch (RemoteException exception) {
                h_2.a("SettingsDataCollectionA", exception);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // bound stays true here, so unbind still releases the binding after a disconnect.
        service = null;
    }
}
