/*
 * Runs beside SendTask during a UDP test, filling the shared receive-time array and reporting each
 * accepted echo to the runner's callback. Both tasks count down the same latch, so the runner
 * waits for both. The sender's sendDone flag tells this loop whether an idle timeout ends the test
 * or is only a pause.
 */
package app.sdk.holder.test.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * Receives the echoes into the runner's receive slots (packet index times echo factor plus copy)
 * until every slot is filled, or the sending is over and no echo came for IDLE_TIMEOUT_MS. It
 * ends with the test complete unless an error was recorded.
 */
public final class ReceiveTask implements Runnable {
  static final int IDLE_TIMEOUT_MS = 1000;

  private final UdpTestRunner runner;
  private final DatagramChannel channel;
  private final int testId;
  private final long startTime;

  public ReceiveTask(UdpTestRunner runner, DatagramChannel channel, byte[] testId, long startTime) {
    this.runner = runner;
    this.channel = channel;
    // The id's first four bytes are read as a big-endian int for the payload reports.
    this.testId = ByteBuffer.wrap(testId).getInt();
    this.startTime = startTime;
  }

  @Override
  public void run() {
    // A slot holding -1 is still empty; a filled slot holds nanoseconds since startTime.
    final long[] slots = runner.receiveTimes;
    final int echoFactor = runner.config.echoFactor;
    final byte[] buffer = new byte[65536];
    try {
      final DatagramSocket socket = channel.socket();
      socket.setSoTimeout(IDLE_TIMEOUT_MS);
      // received counts only newly filled slots, so duplicates cannot end the loop early.
      for (int received = 0; received < slots.length; ) {
        final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
          socket.receive(packet);
        } catch (SocketTimeoutException e) {
          // While sending is still going on, a timeout only means a pause, so the loop waits
          // again.
          if (runner.sendDone) break;
          continue;
        }
        final long now = System.nanoTime();
        // Datagrams too short to hold the header are dropped.
        if (packet.getLength() < UdpSender.HEADER_BYTES) continue;
        final ByteBuffer echo = ByteBuffer.wrap(buffer, 0, packet.getLength());
        final int index = echo.getInt();
        final long sent = echo.getLong();
        echo.get();
        // The echo holds an int index, a long send time, one skipped byte, then the copy number.
        // Example: index 3 with echo factor 2 and copy 1 gives slot 7.
        final int slot = index * echoFactor + echo.get();
        // Out-of-range slots and filled slots are dropped, so a repeated echo is counted once.
        if (index < 0 || slot < 0 || slot >= slots.length || slots[slot] != -1) continue;
        slots[slot] = now - startTime;
        received++;
        runner.callback.onPayloadReceived(new UdpPayload(index, socket.getLocalPort(),
            runner.config.numberPacketsToSend, runner.config.packetHeaderSizeBytes, sent - startTime,
            now - startTime, now - sent, testId));
      }
      // Both ways out of the loop, all slots filled or idle after sending, count as complete only
      // if no error was recorded.
      runner.testComplete = !runner.eventRecorder.hasError();
    } catch (IOException e) {
      runner.eventRecorder.recordError(e, runner.elapsedTime());
    } finally {
      // Counted down on every exit path, so the runner's wait always ends.
      runner.latch.countDown();
    }
  }
}
