package app.service.speedtest;

import android.os.IBinder;
import android.os.RemoteException;

import com.raltatia.datacollection.internal.SpeedTestService;
import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;

import e.d.a.k.g_2;

/**
 * Passes a null listener, so onServiceConnected sends no request. Progress and errors reach
 * listener2 through callback instead.
 */
public class SpeedTestServiceConnection extends ServiceConnector {
    public SpeedTestListener listener2;

    public interface SpeedTestListener {
        void onError(int errorCode);

        void onSpeedProgress2(SpeedTestState speedTestState, g_2 response);
    }

    public SpeedTestServiceConnection () {
        super(null);
    }


    /**
     * Each event is forwarded only while listener2 is set and is dropped otherwise.
     */
    public e.d.a.k.a callback = new e.d.a.k.a.a_2(){
        @Override
        public void a(g_2 speedTestResult, SpeedTestState speedTestState) throws RemoteException {
            String s = "onSpeedProgress() called with: speedTestResult = [" + speedTestResult + "], speedTestState = [" + speedTestState + "]";
            if (listener2 != null) {
                // The listener takes state first, the reverse of this callback's argument order.
                listener2.onSpeedProgress2(speedTestState, speedTestResult);
            }
        }

        @Override
        public void b(int errorCode) throws RemoteException {
            if (listener2 != null) {
                listener2.onError(errorCode);
            }
        }
    };

    @Override
    public Class getServiceClass() {
        return SpeedTestService.class;
    }

    @Override
    public Object asInterface(IBinder iBinder) {
        return e.d.a.k.b.a.a(iBinder);
    }


}
