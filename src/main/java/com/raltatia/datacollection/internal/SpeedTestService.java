/*
 * Android service that returns a LocalBinder on bind. Its setDataCollection passes the value on to
 * ClientIdentity. Its startSpeedTest runs a SPEED measurement whose stage updates report turns
 * into callback calls, and stopSpeedTest stops it. Start and stop share the measurement field and
 * may run on different threads, hence volatile.
 */
package com.raltatia.datacollection.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import app.core.identity.ClientIdentity;
import app.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.MeasurementManager.MeasurementClass;
import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult;
import speedtest.callback.SpeedTestMeasurement;

/**
 * The current SDK's bound service; its binder takes the app's data-collection requests and runs its
 * manual speed tests.
 */
public class SpeedTestService extends Service {
    /** The test started last; stopping cancels it. */
    private volatile SpeedTestMeasurement measurement;

    public final class LocalBinder extends ISpeedTestService.Stub implements IDataCollectionService {
        @Override
        public void setDataCollection(int dataCollection) {
            ClientIdentity.setDataCollection(SpeedTestService.this, dataCollection);
        }

        /** Runs a manual speed test on the remote config's servers: each stage goes to callback, a failed one as its ordinal. */
        @Override
        public void startSpeedTest(final ISpeedTestCallback callback) {
            // The SPEED class creates a SpeedTestMeasurement, which is why the cast two lines down
            // holds.
            final MeasurementInstruction instruction = new MeasurementInstruction("manual", MeasurementClass.SPEED, false);
            instruction.mode = "manual";
            // Stored before perform so that a stop call arriving during the test can reach this
            // measurement.
            measurement = (SpeedTestMeasurement) instruction.measurement;
            measurement.callback = (result, state) -> report(callback, result, state);
            measurement.perform(instruction);
        }

        @Override
        public void stopSpeedTest() {
            // The flag is static, so it is raised for the class even when no test was started
            // here; the stored test is then also stopped directly.
            SpeedTestMeasurement.cancelled = true;
            if (measurement != null) {
                measurement.stopAll();
            }
        }
    }

    private static void report(ISpeedTestCallback callback, SpeedMeasurementResult result, SpeedTestState state) {
        try {
            // A failed stage goes out as its ordinal, for example a failure marked on DL_RUNNING
            // is reported as 6.
            if (state.getDidError()) {
                callback.onError(state.ordinal());
            } else {
                // Server name and latency both come from the latency part of the result; without
                // one the server is null and the latency is -1.
                callback.onProgress(new SpeedTestResult(result.latency == null ? null : result.latency.name,
                        result.latency == null ? -1f : result.latency.average(), result.downloadSpeed, result.uploadSpeed), state);
            }
        } catch (RemoteException e) {
            // The app is gone; the test runs on.
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The identifier is fetched and discarded before the binder exists, so it is in place
        // before any binder call can arrive.
        ClientIdentity.getClientIdentifier(this);
        return new LocalBinder();
    }
}
