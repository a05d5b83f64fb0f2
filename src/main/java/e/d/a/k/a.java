package e.d.a.k;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;

/**
 * The app's callback for a speed test of the current SDK's service: a each stage with the result so
 * far, b the stage that failed (its ordinal). The service runs in the app's process, so the binder
 * is used directly.
 */
public interface a extends IInterface {
    void a(g_2 result, SpeedTestState state) throws RemoteException;

    void b(int errorCode) throws RemoteException;

    abstract class a_2 extends Binder implements a {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
