/*
 * Holds the shared state of one UDP test run for the job that drives it. The job sets channel,
 * testStartTime and the time arrays before sending, and SenderListener then fills sendTimes as
 * UdpSender reports each packet. EventRecorder and NetworkMonitor build the event log that the
 * result carries. The two completion flags are volatile, so a write on one thread is seen by reads
 * on others, and count tallies how many time slots were filled.
 */
package app.sdk.holder.test.udp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.sdk.holder.util.RepeatingTimer;
import app.schedule.TaskExecutor;

import java.nio.channels.DatagramChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of one UDP packet test, which the UDP job drives: its channel, the send and receive
 * times (ns from the start, -1 for none), the event log and the callback that hears of each
 * packet and of the result.
 */
public final class UdpTestRunner {

  public interface Callback {
    void onStarted();

    void onPayloadSent(UdpPayload payload);

    void onPayloadReceived(UdpPayload payload);

    void onResult(TestResult result);
  }

  public final Context context;
  public final TaskExecutor jobExecutor;
  public final UdpTestConfig config;
  public final boolean enabled;
  public final String networkType;
  public final AtomicBoolean running = new AtomicBoolean(false);
  public final EventRecorder eventRecorder = new EventRecorder();
  public final NetworkMonitor monitor = new NetworkMonitor();
  /**
   * Fixed at construction, so event times count from when the runner was made, not from
   * testStartTime.
   */
  private final long createdNs = System.nanoTime();

  public Callback callback;
  public long[] sendTimes;
  public long[] receiveTimes;
  public volatile boolean testComplete;
  public volatile boolean sendDone;
  public RepeatingTimer repeatingTimer;
  public CountDownLatch latch;
  public DatagramChannel channel;
  public String serverIp;
  public long testStartTime;

  public UdpTestRunner(Context context, TaskExecutor jobExecutor, UdpTestConfig config, boolean enabled,
      String networkType) {
    this.context = context;
    this.jobExecutor = jobExecutor;
    this.config = config;
    this.enabled = enabled;
    this.networkType = networkType;
  }

  /** Milliseconds since the runner was made; the event log's clock. */
  public long elapsedTime() {
    return (System.nanoTime() - createdNs) / 1_000_000;
  }

  /**
   * Keeps array order, so position i in the JSON holds packet i's time.
   */
  public String timesToJson(long[] times) {
    final JSONArray array = new JSONArray();
    for (long time : times) array.put(time);
    return array.toString();
  }

  /**
   * Counts the slots that hold a time. For [5, -1, 9] it returns 2.
   */
  static int count(long[] times) {
    int count = 0;
    for (long time : times) if (time != -1) count++;
    return count;
  }

  /** Notes each packet's send time and tells the callback. */
  public final class SenderListener implements UdpSender.Listener {
    @Override
    public void onSent(int index, long sentNs) {
      // Needs sendTimes sized past the packet's index and testStartTime set first. The stored
      // value is nanoseconds from that start, on the same System.nanoTime base that UdpSender
      // reads.
      sendTimes[index] = sentNs - testStartTime;
      // The local port is read from the channel on every send, so channel must be set. Receive
      // time and echo are -1 because nothing has come back yet.
      callback.onPayloadSent(new UdpPayload(index, channel.socket().getLocalPort(), config.numberPacketsToSend,
          config.packetHeaderSizeBytes, sentNs - testStartTime, -1, -1, 0));
    }
  }

  /** The test's events in order (name, detail, time in ms); the result carries them. */
  public static final class EventRecorder {
    private JSONArray events = new JSONArray();
    private boolean error;

    /**
     * Every method locks the recorder, so events from different threads are added whole and in
     * order, and reset cannot interleave with a record.
     */
    public synchronized void reset() {
      events = new JSONArray();
      error = false;
    }

    public synchronized void recordEvent(String name, String detail, long time) {
      try {
        // putOpt leaves out detail when it is null, so such an event has only event and time_ms.
        events.put(new JSONObject().put("event", name).putOpt("detail", detail).put("time_ms", time));
      } catch (JSONException e) {
        throw new IllegalStateException(e);
      }
    }

    public synchronized void recordError(Exception e, long time) {
      // The flag stays set until reset, however many events follow.
      error = true;
      recordEvent("ERROR", e.toString(), time);
    }

    public synchronized boolean hasError() {
      return error;
    }

    public synchronized String eventsToString() {
      return events.toString();
    }
  }

  /** While the test runs, and when enabled, notes the active network's type at the start and the stop. */
  public final class NetworkMonitor {
    private Context monitored;

    public void start(Context context) {
      monitored = context;
      record();
    }

    public void stop() {
      record();
      monitored = null;
    }

    private void record() {
      // Does nothing when the test is disabled, or before start or after stop. Because stop
      // records before clearing, one start and stop pair logs two NETWORK events.
      if (!enabled || monitored == null) return;
      final NetworkInfo info = monitored.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
      // A null active network is logged as NONE. The configured networkType follows in parentheses
      // so the found type and the expected type can be compared.
      eventRecorder.recordEvent("NETWORK", (info == null ? "NONE" : info.getTypeName()) + " (for " + networkType + ")",
          elapsedTime());
    }
  }
}
