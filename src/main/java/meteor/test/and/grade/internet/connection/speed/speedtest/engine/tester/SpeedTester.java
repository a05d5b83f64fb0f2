/*
 * Runs one speed test at a time through either the new SDK's SpeedTestController or the current
 * SDK's bound ISpeedTestService, chosen in bind from SdkLifecycleManager's SdkConfig. Both SDKs
 * call back on their own threads into updateSpeedTest, onSpeedProgress or onError. All three
 * funnel into the synchronized report, which clears running on completion or failure and posts to
 * the main thread. There the listener receives progress and, on completion, save stores a
 * SpeedtestResult in SpeedTestDatabase. bind must come before start, and start's location and
 * listener are kept for that one run.
 */
package meteor.test.and.grade.internet.connection.speed.speedtest.engine.tester;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;
import com.raltatia.sdk.domain.model.SdkConfig;

import app.jobresult.JobResultServiceClient;
import app.performance.ui.SpeedtestResult;
import app.sdk.lifecycle.SdkLifecycleManager;
import app.service.speedtest.SpeedTestServiceConnection;
import app.speedtest.SpeedTestControl;
import app.speedtest.SpeedTestController;
import app.speedtest.mapping.ResultMapper;
import app.speedtest.mapping.ResultParser;
import app.speedtest.state.ResultHolder;
import com.raltatia.datacollection.internal.ISpeedTestService;
import com.raltatia.datacollection.internal.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.feature.speedtest.model.NewSdkSpeedTestResult;
import sdk.callback.TaskCallbackAdapter;
import sdk.domain.factory.JobFactory;

/**
 * The app's speed tester: runs a test through the SDK that the front config enables (the new SDK's
 * SpeedTestController, else the current SDK's SpeedTestService), hands each stage to its listener on
 * the main thread, and saves a finished test as a SpeedtestResult. A failed test is not saved.
 */
public final class SpeedTester implements SpeedTestControl.Callback, SpeedTestServiceConnection.SpeedTestListener {

    /** Told on the main thread. */
    public interface Listener {
        /** A stage, with the latency (ms) and download and upload speeds (kbps) so far; -1 for what is not measured yet. */
        void onProgress(SpeedTestState state, long latency, long download, long upload);

        /** The test has ended: its saved result, or null when a stage failed. */
        void onFinished(SpeedtestResult result);
    }

    /**
     * Main-thread handler through which report delivers every listener call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Application context set by bind; save uses it for ConnectivityManager and the database.
     */
    private Context context;
    /**
     * Non-null once bind has chosen the new SDK; start then uses it in preference to connection.
     */
    private SpeedTestController controller;
    /**
     * Current SDK's connection; start also needs its service to be non-null before it will run a
     * test.
     */
    private SpeedTestServiceConnection connection;
    private Listener listener;
    private Location location;
    /** From a start until its test has ended; later reports of that test are dropped. */
    private boolean running;

    /** Binds the speed test of the SDK that the front config enables; with neither enabled, nothing. */
    public void bind(Context context) {
        this.context = context.getApplicationContext();
        // A null config, or one with neither SDK enabled, binds nothing.
        final SdkConfig config = SdkLifecycleManager.getInstance().getSdkConfig();
        if (config != null && config.getNewSdkEnabled()) {
            // The controller is created and bound once; later binds on this branch do nothing.
            if (controller == null) {
                // The trailing {} makes an anonymous subclass of TaskCallbackAdapter.
                controller = new SpeedTestController(new TaskCallbackAdapter(new JobResultServiceClient(this.context)) {},
                        new JobFactory(), new ResultParser(), new ResultMapper(), new ResultHolder());
                controller.setCallback(this);
                controller.bind(this.context);
            }
        } else if (config != null && config.getCurrentSdkEnabled()) {
            if (connection == null) {
                connection = new SpeedTestServiceConnection();
                connection.speedTestListener = this;
            }
            // Unlike the controller, the connection is bound again on every call.
            connection.bind(this.context);
        }
    }

    /**
     * Starts a test through the bound SDK; its result is saved with the location given. False while a
     * test runs, or when no SDK's speed test is bound.
     */
    public synchronized boolean start(Location location, Listener listener) {
        // Refuses while a test runs, or when there is no controller and no connected service; for
        // example, a connection created but whose service is still null returns false.
        if (running || (controller == null && (connection == null || connection.service == null))) {
            return false;
        }
        // Set before the start, which may report at once.
        this.location = location;
        this.listener = listener;
        running = true;
        if (controller != null) {
            controller.start();
        } else {
            try {
                ((ISpeedTestService) connection.service).startSpeedTest(connection.callback);
            } catch (RemoteException e) {
                // A failed remote call leaves no test running, so start returns false and a later
                // start may try again.
                running = false;
            }
        }
        return running;
    }

    @Override
    public void updateSpeedTest(SpeedTestState state, NewSdkSpeedTestResult result) {
        // Values the new SDK has not measured become -1, and its error flag marks a failure.
        report(state, state.getDidError(), result.getServerName(), result.getHasLatency() ? result.getLatency() : -1,
                result.getHasDownloadSpeed() ? result.getDownloadSpeed() : -1,
                result.getHasUploadSpeed() ? result.getUploadSpeed() : -1);
    }

    /**
     * The current SDK passes no error flag here; its failures arrive through onError.
     */
    @Override
    public void onSpeedProgress(SpeedTestState speedTestState, SpeedTestResult response) {
        // Whole ms rounded up, as the new SDK gives them: a latency under 1 ms is not shown as none.
        report(speedTestState, false, response.server, (long) Math.ceil(response.latency),
                Math.round(response.downloadSpeed), Math.round(response.uploadSpeed));
    }

    @Override
    public void onError(int errorCode) {
        // Every error code ends the test the same way, and the code itself is not passed on.
        report(null, true, null, -1, -1, -1);
    }

    /** Comes on the SDK's threads: the values are taken now and handed to the main thread. */
    private synchronized void report(final SpeedTestState state, final boolean failed, final String server,
                                     final long latency, final long download, final long upload) {
        // Drops any report while no test is running, including late ones after completion or
        // failure.
        if (!running) {
            return;
        }
        // Only a failure or JUST_COMPLETED ends the test; any other stage keeps running true.
        final boolean ended = failed || state == SpeedTestState.JUST_COMPLETED;
        running = !ended;
        // Captured under the lock, so the posted task uses this test's listener even if a new
        // start replaces the field before the task runs.
        final Listener listener = this.listener;
        handler.post(() -> {
            // A failure gives onFinished(null) with no final onProgress and no save.
            if (failed) {
                listener.onFinished(null);
                return;
            }
            listener.onProgress(state, latency, download, upload);
            if (ended) {
                // save runs here on the main thread, with the server and values of this final
                // report.
                listener.onFinished(save(server, latency, download, upload));
            }
        });
    }

    private SpeedtestResult save(String server, long latency, long download, long upload) {
        final SpeedtestResult result = new SpeedtestResult();
        // The timestamp is taken at save time, not at test start.
        result.timestamp = System.currentTimeMillis();
        result.latency = latency;
        result.download = download;
        result.upload = upload;
        // Without a location the coordinates keep SpeedtestResult's defaults.
        if (location != null) {
            result.latitude = location.getLatitude();
            result.longitude = location.getLongitude();
        }
        result.title = server;
        final NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // The connection type is read at save time: NetworkInfo's type name such as "WIFI", or
        // null when offline.
        result.connectionType = network == null ? null : network.getTypeName();
        // The row is inserted before the result reaches the listener.
        SpeedTestDatabase.getInstance(context).speedtestDao().insert(result);
        return result;
    }
}
