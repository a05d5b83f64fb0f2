/*
 * Binds to SpeedTestService and exposes its binder as ISpeedTestService. callback is a binder stub
 * whose progress and error events are forwarded to speedTestListener.
 */
package app.service.speedtest;

import android.os.IBinder;
import android.os.RemoteException;

import com.raltatia.datacollection.internal.ISpeedTestCallback;
import com.raltatia.datacollection.internal.ISpeedTestService;
import com.raltatia.datacollection.internal.SpeedTestResult;
import com.raltatia.datacollection.internal.SpeedTestService;
import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;

/**
 * Passes a null listener, so onServiceConnected sends no request. Progress and errors reach
 * speedTestListener through callback instead.
 */
public class SpeedTestServiceConnection extends ServiceConnector {
    public SpeedTestListener speedTestListener;

    public interface SpeedTestListener {
        void onError(int errorCode);

        void onSpeedProgress(SpeedTestState speedTestState, SpeedTestResult response);
    }

    public SpeedTestServiceConnection () {
        super(null);
    }


    /**
     * Each event is forwarded only while speedTestListener is set and is dropped otherwise.
     */
    public ISpeedTestCallback callback = new ISpeedTestCallback.Stub(){
        @Override
        public void onProgress(SpeedTestResult speedTestResult, SpeedTestState speedTestState) throws RemoteException {
            if (speedTestListener != null) {
                // The arguments are swapped: the stub receives the result first and the state
                // second, while the listener takes the state first.
                speedTestListener.onSpeedProgress(speedTestState, speedTestResult);
            }
        }

        @Override
        public void onError(int errorCode) throws RemoteException {
            if (speedTestListener != null) {
                speedTestListener.onError(errorCode);
            }
        }
    };

    @Override
    public Class getServiceClass() {
        // bind uses this class to build its explicit Intent.
        return SpeedTestService.class;
    }

    @Override
    public Object asInterface(IBinder iBinder) {
        // The standard AIDL conversion returns the local object when the service is in the same
        // process and a proxy otherwise; onServiceConnected stores it in service.
        return ISpeedTestService.Stub.asInterface(iBinder);
    }


}
