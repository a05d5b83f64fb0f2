/*
 * Runs a network speed measurement as a queue of three sub-tests: server selection, then latency,
 * then throughput. perform() queues them and starts only the first. Each test reports back through
 * onTransferStarted(), onTestEnded() or onTestFailed(). These advance the shared SpeedTestState,
 * pass the result and state to the result listener, and start the next queued test. At stage
 * boundaries updateReliability() compares the current connection and network type with those
 * stored on the result and records a code when they changed. When the queue empties or a failure
 * ends the run, stopAll() calls onComplete() on each step listener.
 */
package speedtest.callback;

import android.content.Context;
import android.net.ConnectivityManager;

import com.raltatia.datacollection.measurements.MeasurementManager.MeasurementClass;
import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;
import com.raltatia.sdk.common.measurements.speedtest.BaseSpeedTest;
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult;
import com.raltatia.sdk.common.measurements.speedtest.SpeedMeasurementResult.SubTestType;

import app.config.MeasurementTestManager;
import app.core.identity.ClientIdentity;
import app.measurements.MeasurementInstruction;
import app.util.CurrentSdkUtils;
import app.util.CurrentSdkUtils.Generation;
import common.Clock;
import sdk.collection.core.device.DeviceManager;
import sdk.collection.core.device.DeviceSettings;
import sdk.collection.core.measurements.BaseMeasurement;
import sdk.collection.core.measurements.callbacks.SpeedTestHost;
import sdk.collection.core.storage.DataSourceProvider;
import sdk.collection.speed.engine.impl.config.SpeedTestConfig;
import sdk.collection.speed.engine.impl.data.DataSource;
import sdk.collection.speed.engine.impl.network.NetworkMonitor;
import sdk.collection.speed.engine.impl.tests.result.MeasurementResult;
import sdk.collection.speed.engine.impl.tests.sampling.Sampler;
import sdk.collection.speed.engine.impl.tests.tasks.ServerSelectionTest;
import sdk.collection.speed.engine.impl.tests.tasks.latency.LatencyTest;
import sdk.collection.speed.engine.impl.tests.tasks.throughput.ThroughputSetup;
import sdk.collection.speed.engine.impl.tests.tasks.throughput.ThroughputTest;
import sdk.collection.speed.engine.impl.util.NetInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeedTestMeasurement extends BaseMeasurement implements BaseSpeedTest.Host, SpeedTestHost {

    /**
     * Static, so one flag is shared by every instance. perform() clears it, and onTestEnded() does
     * nothing while it is set.
     */
    public static boolean cancelled;
    public transient NetInfo netInfo;
    public transient Clock clock;
    /**
     * Copy-on-write, so the loop in stopAll() walks a snapshot and a listener added or removed
     * during it does not disturb the iteration.
     */
    public final List<SpeedTestStepListener> listeners;
    /**
     * Pending tests in run order. The head is removed and started each time the previous test
     * ends.
     */
    public ArrayList<BaseSpeedTest> tests;
    /**
     * Volatile so that unsynchronized reads, such as in stopAll() callers or from other threads,
     * see the latest stage.
     */
    public volatile SpeedTestState state;
    /**
     * Replaced on each perform(). It holds the connection type at the start of the run, which
     * updateReliability() uses as its baseline and then updates.
     */
    public SpeedMeasurementResult result;
    /**
     * The constructor leaves this non-null, as a no-op listener when none is given.
     */
    public SpeedTestResultListener callback;
    public final DataSource dataSource;
    public final NetworkMonitor networkMonitor;
    public final DeviceSettings settings;
    public final Context context;

    public transient SpeedTestConfig config;
    public int manualPingDuration;
    public int autoPingDuration;
    public int manualDuration;
    public int autoDuration;
    public int pingCount;
    public int downloadCount;
    /**
     * Created once in the constructor and reused by every run of this instance.
     */
    public transient Sampler pingSampler;
    public transient Sampler throughputSampler;

    /**
     * Uses the app-wide context, device manager and data source, plus a new NetworkMonitor.
     * Passing null config builds one from the test manager's config, passing null callback keeps
     * the no-op listener, and netInfo and clock stay null.
     */
    public SpeedTestMeasurement() {
        this(ClientIdentity.appContext, DeviceManager.INSTANCE, DataSourceProvider.Holder.INSTANCE, null,
                new NetworkMonitor(ClientIdentity.appContext, DeviceManager.INSTANCE, DataSourceProvider.Holder.INSTANCE), null, null, null,
                MeasurementTestManager.getInstance());
    }

    /**
     * Stores this measurement in the test's host field before queueing. Tests are run in the order
     * they are added.
     */
    public final void addTest(BaseSpeedTest baseSpeedTest) {
        baseSpeedTest.host = this;
        this.tests.add(baseSpeedTest);
    }

    public SpeedTestMeasurement(Context context,
                                DeviceSettings settings,
                                DataSource dataSource,
                                SpeedTestResultListener callback,
                                NetworkMonitor networkMonitor,
                                SpeedTestConfig config,
                                NetInfo netInfo,
                                Clock clock, MeasurementTestManager measurementTestManager) {

        this.listeners = new CopyOnWriteArrayList();
        this.tests = new ArrayList();
        this.state = SpeedTestState.NOT_STARTED;
        // The default no-op keeps the callback calls working when no listener is passed. It is
        // replaced below only by a non-null argument.
        this.callback = new SpeedTestResultListener() {
            @Override
            public void onStateChanged(SpeedMeasurementResult result, SpeedTestState state) {

            }
        };

        if (config == null) {
            // measurementTestManager is used only here, to build a config when none was given.
            config = SpeedTestConfig.create(measurementTestManager.config);
        }

        this.config = config;

        if (callback != null) {
            this.callback = callback;
        }

        this.context = context;
        this.settings = settings;
        this.dataSource = dataSource;
        this.networkMonitor = networkMonitor;

        this.pingSampler = new Sampler();
        this.throughputSampler = new Sampler();

        this.netInfo = netInfo;
        this.clock = clock;

        // The manual/auto pairs are chosen by instruction mode in perform(). The ping duration goes
        // to LatencyTest, the transfer duration to ThroughputTest.
        this.manualPingDuration = this.config.manualPingDuration;
        this.autoPingDuration = this.config.autoPingDuration;
        this.manualDuration = this.config.manualDuration;
        this.autoDuration = this.config.autoDuration;
        // Passed unchanged to LatencyTest and ThroughputTest in perform().
        this.pingCount = this.config.pingCount;
        this.downloadCount = this.config.downloadCount;
    }


    public synchronized void onTestFailed(SpeedMeasurementResult result) {
        // The error flag is set on the current state before it is reported, so the callback sees
        // it.
        this.state.setDidError();
        // Ordinal 2 ends the run: the remaining tests are dropped and state returns to
        // NOT_STARTED. Any other state continues through onTestEnded().
        switch(this.state.ordinal()) {
            case 2:
                if(this.callback != null) {
                    this.callback.onStateChanged(result, this.state);
                }

                // Listeners are notified before the queue is cleared, so no leftover test can be
                // started by a later onTestEnded().
                this.stopAll();
                this.tests.clear();
                this.state = SpeedTestState.NOT_STARTED;
                break;
            default:
                if(this.callback != null) {
                    this.callback.onStateChanged(result, this.state);
                }

                this.onTestEnded(result);
        }
    }

    /**
     * Steps the state forward, skipping a DL_PREPARING or UL_PREPARING stage so the callback never
     * sees a preparing stage here. It then steps once more after reporting, so the next stage is
     * already set when the transfer ends.
     */
    public synchronized void onTransferStarted(SpeedMeasurementResult result) {
        this.state = this.state.next();
        if(this.state == SpeedTestState.DL_PREPARING || this.state == SpeedTestState.UL_PREPARING) {
            this.state = this.state.next();
        }

        if(this.callback != null) {
            this.callback.onStateChanged(result, this.state);
        }

        this.state = this.state.next();
    }

    /**
     * Not synchronized itself, but each caller in this class is, so it runs under the instance
     * lock.
     */
    public final void stopAll() {
        this.notifyFinished();
        for (SpeedTestStepListener listener : this.listeners) {
            listener.onComplete();
        }
    }

    @Override
    public MeasurementClass getType() {
        return MeasurementClass.SPEED;
    }

    @Override
    public synchronized void perform(MeasurementInstruction instruction) {
        // Run-wide static data is reset before any test is queued.
        this.cancelled = false;
        SpeedTestState.reset();
        this.state = SpeedTestState.NOT_STARTED;
        // instruction.mode must be non-null, and any value other than "manual" counts as auto.
        boolean isManual = instruction.mode.equals("manual");
        int pingDuration = isManual?this.manualPingDuration:this.autoPingDuration;
        int duration = isManual?this.manualDuration:this.autoDuration;

        // Server selection gets the averaging count and the number of configured test servers.
        this.addTest(new ServerSelectionTest(this.config.averageCount, this.config.testServers.size(), this.config));
        boolean auto = !isManual;
        this.addTest(new LatencyTest(this.context, this.settings, this.dataSource, pingDuration, this.pingCount, this.config, this.pingSampler, this.netInfo, this.clock, auto));
        ThroughputSetup setup = new ThroughputSetup(this.context, this.settings, this.dataSource);
        this.addTest(new ThroughputTest(duration, this.downloadCount, this.config, setup, this.throughputSampler, this.netInfo, this.clock, auto));
        // The connection type at the start is the baseline for the first reliability check.
        int connectionType = this.networkMonitor.getConnectionType();
        this.result = new SpeedMeasurementResult(connectionType);
        // Only the first test is launched here. onTestEnded() removes and launches each later one.
        BaseSpeedTest next = this.tests.remove(0);
        next.start(this.result, ClientIdentity.appContext);
        // Set after start(). Because perform() and the callbacks share this object's lock, a
        // callback from another thread waits and then sees PING_RUNNING.
        this.state = SpeedTestState.PING_RUNNING;
    }

    @Override
    public MeasurementResult retrieveResult() {
        // Null until the first perform().
        return this.result;
    }

    /**
     * Advances the run by one stage when a test finishes. DL_STARTED and DL_RUNNING are folded
     * into UL_PREPARING, and ALREADY_COMPLETED stops all further handling. Entering DL_PREPARING
     * checks latency and download reliability, and entering UL_PREPARING checks download and
     * upload. If no test remains, the state becomes JUST_COMPLETED, upload reliability is checked,
     * the callback is told and stopAll() runs. Otherwise the next test starts first and the
     * callback reports afterwards.
     */
    public synchronized void onTestEnded(SpeedMeasurementResult result) {
        if(this.cancelled) {
        } else {
            this.state = this.state.next();
            if(this.state == SpeedTestState.DL_STARTED || this.state == SpeedTestState.DL_RUNNING) {
                this.state = SpeedTestState.UL_PREPARING;
            }

            if(this.state == SpeedTestState.ALREADY_COMPLETED) {
            } else {
                if(this.state == SpeedTestState.DL_PREPARING) {
                    this.updateReliability(SubTestType.LATENCY);
                    this.updateReliability(SubTestType.DOWNLOAD);
                } else if(this.state == SpeedTestState.UL_PREPARING) {
                    this.updateReliability(SubTestType.DOWNLOAD);
                    this.updateReliability(SubTestType.UPLOAD);
                }

                if(this.tests.isEmpty()) {
                    if(this.state != SpeedTestState.ALREADY_COMPLETED) {
                        this.state = SpeedTestState.JUST_COMPLETED;
                    }

                    this.updateReliability(SubTestType.UPLOAD);
                    if(this.callback != null) {
                        this.callback.onStateChanged(result, this.state);
                    }

                    if(!this.cancelled) {
                        this.stopAll();
                    }
                } else {
                    // The next test is started with the same result object, so every stage writes
                    // into one SpeedMeasurementResult.
                    BaseSpeedTest next = this.tests.remove(0);
                    next.start(result, ClientIdentity.appContext);
                    if(this.callback != null) {
                        this.callback.onStateChanged(result, this.state);
                    }
                }

            }
        }
    }

    /**
     * Compares the current connection and network type with those on result and records a code per
     * sub-test type. result.connectionType is set to the current connection type on both branches; result.networkType is
     * set to the current network type when the connection type is unchanged, so a switch counts once.
     */
    public void updateReliability(SubTestType subTestType) {
        // Both types are read once up front, so each branch compares one consistent snapshot.
        int networkConnection = this.networkMonitor.getConnectionType();
        int networkType = this.networkMonitor.getNetworkType();
        if(this.result.connectionType != networkConnection) {
            // On a connection-type change, Wi-Fi records code 9 and any other type records 13,
            // whatever the network type.
            if(networkConnection == ConnectivityManager.TYPE_WIFI) {
                this.result.setReliability(9, subTestType);
            } else {
                this.result.setReliability(13, subTestType);
            }

            this.result.connectionType = networkConnection;
        } else {
            boolean isDifNetworkGeneration;
            // A network-type change on Wi-Fi records nothing, but networkType is still updated
            // below.
            if(this.result.networkType != networkType) {
                isDifNetworkGeneration = true;
            } else {
                isDifNetworkGeneration = false;
            }

            // Generations are compared only when the network type differs and the connection type
            // is mobile.
            if(isDifNetworkGeneration && networkConnection == ConnectivityManager.TYPE_MOBILE) {
                Generation lastGeneration = CurrentSdkUtils.forNetworkType(this.result.networkType);
                Generation newGeneration = CurrentSdkUtils.forNetworkType(networkType);
                // Example: moving from 2G to 3.5G records 5, and moving to a type of an unlisted
                // generation records 8.
                if(lastGeneration == Generation.TWO_G) {
                    if(newGeneration == Generation.TWO_G) {
                        this.result.setReliability(2, subTestType);
                    } else if((newGeneration == Generation.THREE_G || newGeneration == Generation.THREE_POINT5_G)) {
                        this.result.setReliability(5, subTestType);
                    } else if(newGeneration == Generation.FOUR_G) {
                        this.result.setReliability(7, subTestType);
                    } else {
                        this.result.setReliability(8, subTestType);
                    }
                } else if((lastGeneration == Generation.THREE_G || lastGeneration == Generation.THREE_POINT5_G)) {
                    if(newGeneration == Generation.TWO_G) {
                        this.result.setReliability(10, subTestType);
                    } else if(newGeneration != Generation.THREE_G && newGeneration != Generation.THREE_POINT5_G) {
                        if(newGeneration == Generation.FOUR_G) {
                            this.result.setReliability(6, subTestType);
                        } else {
                            this.result.setReliability(8, subTestType);
                        }
                    } else {
                        this.result.setReliability(3, subTestType);
                    }
                } else if(lastGeneration == Generation.FOUR_G) {
                    if(newGeneration == Generation.TWO_G) {
                        this.result.setReliability(12, subTestType);
                    } else if((newGeneration == Generation.THREE_G || newGeneration == Generation.THREE_POINT5_G)) {
                        this.result.setReliability(11, subTestType);
                    } else if(newGeneration == Generation.FOUR_G) {
                        // 4G to 4G records nothing.
                    } else {
                        this.result.setReliability(8, subTestType);
                    }
                }
            }

            this.result.connectionType = networkConnection;
            this.result.networkType = networkType;
        }
    }

    @Override
    public int getTimeRequired() {
        // A fixed value that does not depend on the configured durations.
        return 20000;
    }
}
