/*
 * Works out every figure in the constructor from the JSON send and receive time arrays and the
 * Builder's settings; the fields never change afterwards.
 */
package app.sdk.holder.test.udp;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The figures of a finished UDP test, worked out from its send and receive times: packets lost
 * are the echoes expected from the packets sent (echo factor each) that never came; loss is in
 * percent; jitter is the mean change in transit time between consecutive echoed packets (their
 * first copies); the rate is that of the payloads sent. errorCode is 0 for a complete test, 1
 * otherwise; status is the event log.
 */
public final class TestResult {
  public final String testName;
  public final String serverIp;
  public final String sendJson;
  public final String receiveJson;
  public final int packetsSent;
  public final int packetsReceived;
  public final int packetsLost;
  public final double lossRatio;
  public final double jitterMs;
  public final double rateKbps;
  public final boolean isComplete;
  public final int errorCode;
  public final String status;

  public TestResult(Builder builder, Exception error) {
    // Malformed JSON becomes an IllegalArgumentException, so construction fails.
    final long[] sent = parse(builder.sendTimes);
    final long[] received = parse(builder.receiveTimes);
    testName = builder.testName;
    serverIp = builder.serverIp;
    sendJson = builder.sendTimes;
    receiveJson = builder.receiveTimes;
    packetsSent = UdpTestRunner.count(sent);
    packetsReceived = UdpTestRunner.count(received);
    final int expected = packetsSent * builder.echoFactor;
    // Clamped at zero when more echoes arrive than expected.
    packetsLost = Math.max(0, expected - packetsReceived);
    // Example: 100 packets sent, echo factor 2 and 190 echoes give 200 expected, 10 lost and a
    // loss of 5.0. When no packets were sent, the loss is 0 rather than a division by zero.
    lossRatio = expected == 0 ? 0 : packetsLost * 100.0 / expected;
    long first = -1, last = -1, previousTransit = -1, transitChanges = 0;
    int changes = 0;
    for (int i = 0; i < sent.length; i++) {
      if (sent[i] == -1) continue;
      if (first == -1) first = sent[i];
      last = sent[i];
      // Only each packet's first copy feeds the jitter.
      final int slot = i * builder.echoFactor;
      if (slot >= received.length || received[slot] == -1) continue;
      final long transit = received[slot] - sent[i];
      // The first echoed packet only sets the baseline.
      if (previousTransit != -1) {
        transitChanges += Math.abs(transit - previousTransit);
        changes++;
      }
      previousTransit = transit;
    }
    // Converts nanoseconds to milliseconds. Example: transits of 5, 7 and 6 ms give changes of 2
    // and 1, so the jitter is 1.5.
    jitterMs = changes == 0 ? 0 : transitChanges / 1e6 / changes;
    // Bits per millisecond equal kbit/s. Example: 11 packets of 125 bytes sent over 10 ms give
    // 10·8·125/10 = 1000. With one packet or none the rate is 0.
    rateKbps = last <= first ? 0 : (packetsSent - 1) * 8.0 * builder.payloadLengthBytes / ((last - first) / 1e6);
    isComplete = builder.testComplete;
    errorCode = isComplete ? 0 : 1;
    status = builder.events;
  }

  private static long[] parse(String json) {
    try {
      final JSONArray array = new JSONArray(json);
      final long[] times = new long[array.length()];
      for (int i = 0; i < times.length; i++) times[i] = array.getLong(i);
      return times;
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Plain mutable fields. The constructor reads testName, serverIp, both time arrays, echoFactor,
   * payloadLengthBytes, testComplete and events.
   */
  public static final class Builder {
    public String testName;
    public int echoFactor;
    public int payloadLengthBytes;
    public int numberPacketsToSend;
    public int targetSendRateKbps;
    public String url;
    public String serverIp;
    public String sendTimes;
    public String receiveTimes;
    public boolean testComplete;
    public String events;
  }
}
