/*
 * Sends one packet per send call on a DatagramChannel, which must already be connected. Each
 * packet carries its index and a timestamp, and each send time is reported to the Listener.
 * intervalNs gives the pause the caller should leave between calls to keep to the target rate.
 */
package app.sdk.holder.test.udp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * Writes the test's packets to the connected channel. A packet is payload_length_bytes long (at
 * least HEADER_BYTES) and starts with its index, its send time (ns) and the echo factor; the echo
 * server copies it back that many times, each copy numbered in the byte after the echo factor.
 */
public final class UdpSender {
  /**
   * The header is 4 bytes of index, 8 of send time, 1 of echo factor and 1 for the copy number,
   * which makes 14.
   */
  public static final int HEADER_BYTES = 14;

  public interface Listener {
    void onSent(int index, long sentNs);
  }

  private final UdpTestConfig config;
  private final DatagramChannel channel;
  private final Listener listener;

  public UdpSender(UdpTestConfig config, DatagramChannel channel, Listener listener) {
    this.config = config;
    this.channel = channel;
    this.listener = listener;
  }

  public void send(int index) throws IOException {
    // A payload shorter than the header is padded up to it. Bytes past the written fields stay
    // zero, including the copy-number byte.
    final ByteBuffer packet = ByteBuffer.allocate(Math.max(HEADER_BYTES, config.payloadLengthBytes));
    // The time is read before the write, and the listener gets the same value, so the stored send
    // time matches the one inside the packet.
    final long now = System.nanoTime();
    // clear() moves the position back to 0 and the limit to capacity, so the write sends the whole
    // buffer, padding included. Without it, only the bytes after the header would go.
    packet.putInt(index).putLong(now).put((byte) config.echoFactor).clear();
    channel.write(packet);
    listener.onSent(index, now);
  }

  /** The gap between packets that keeps to the target rate, each packet counted with its header. */
  public long intervalNs() {
    // A rate of zero or less means no pacing. Example: 100 payload bytes plus 28 header bytes give
    // 1024 bits, and at 1024 kbps that is 1,000,000 ns between packets.
    if (config.targetSendRateKbps <= 0) return 0;
    final long bits = 8L * (config.payloadLengthBytes + config.packetHeaderSizeBytes);
    return bits * 1_000_000L / config.targetSendRateKbps;
  }
}
