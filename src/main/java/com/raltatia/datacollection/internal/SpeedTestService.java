package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.core.identity.ClientIdentity;
import e.d.a.k.d_2;

/**
 * The current SDK's bound service; its binder takes the app's data-collection requests.
 */
public class SpeedTestService extends Service {

    public final class LocalBinder extends Binder implements d_2 {
        @Override
        public void d(int dataCollection) {
            ClientIdentity.setDataCollection(SpeedTestService.this, dataCollection);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        ClientIdentity.getClientIdentifier(this);
        return new LocalBinder();
    }
}
