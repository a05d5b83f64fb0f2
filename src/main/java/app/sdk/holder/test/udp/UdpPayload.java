/*
 * Immutable record that carries one packet event from the UDP test to its callback. SenderListener
 * builds one for each sent packet, with the local port, the planned packet count and the header
 * size taken from the config. It leaves recvTimeNs and echoNs at -1 and testId at 0.
 */
package app.sdk.holder.test.udp;

/**
 * One packet sent or one echo received. Times are nanoseconds from the test's start; -1 where
 * there is none (a sent packet has no receive time, and echoNs is the round trip of an echo).
 */
public final class UdpPayload {
  public final int index;
  public final int localPort;
  public final int packetCount;
  public final int headerSize;
  public final long sentTimeNs;
  public final long recvTimeNs;
  public final long echoNs;
  public final int testId;

  public UdpPayload(int index, int localPort, int packetCount, int headerSize, long sentTimeNs, long recvTimeNs,
      long echoNs, int testId) {
    this.index = index;
    this.localPort = localPort;
    this.packetCount = packetCount;
    this.headerSize = headerSize;
    this.sentTimeNs = sentTimeNs;
    this.recvTimeNs = recvTimeNs;
    this.echoNs = echoNs;
    this.testId = testId;
  }
}
