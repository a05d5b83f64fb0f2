/*
 * Sends packets against fixed deadlines measured from startTime, so a late send does not shift the
 * packets after it.
 */
package app.sdk.holder.test.udp;

import java.io.IOException;
import java.util.concurrent.locks.LockSupport;

/**
 * Sends the test's packets at the target rate from the start time, then counts down the runner's latch.
 */
public final class SendTask implements Runnable {
  private final UdpTestRunner runner;
  private final UdpSender sender;
  private final long startTime;

  public SendTask(UdpTestRunner runner, UdpSender sender, long startTime) {
    this.runner = runner;
    this.sender = sender;
    this.startTime = startTime;
  }

  @Override
  public void run() {
    final long interval = sender.intervalNs();
    try {
      // Stops early once the runner's running flag is cleared.
      for (int i = 0; i < runner.config.numberPacketsToSend && runner.running.get(); i++) {
        // Example: with a 1 ms interval, packet 5 is due 5 ms after startTime, however late packet
        // 4 went out.
        final long due = startTime + i * interval;
        // Loops because parkNanos can return before the deadline.
        for (long wait = due - System.nanoTime(); wait > 0; wait = due - System.nanoTime()) {
          LockSupport.parkNanos(wait);
        }
        sender.send(i);
      }
    } catch (IOException e) {
      runner.eventRecorder.recordError(e, runner.elapsedTime());
    } finally {
      // Set on every exit, so the receiver can stop at its next idle timeout.
      runner.sendDone = true;
      runner.latch.countDown();
    }
  }
}
