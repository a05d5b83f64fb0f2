/*
 * Each run records one PROGRESS event, stamped with the runner's elapsed time, from the runner's
 * shared send and receive time arrays.
 */
package app.sdk.holder.test.udp;

/**
 * The UDP test's timer tick: logs how many packets went out and how many echoes came back so far.
 */
public final class RepeatingTimerProgressListener implements Runnable {
  private final UdpTestRunner runner;
  private final UdpTestRunner.EventRecorder eventRecorder;

  public RepeatingTimerProgressListener(UdpTestRunner runner, UdpTestRunner.EventRecorder eventRecorder) {
    this.runner = runner;
    this.eventRecorder = eventRecorder;
  }

  @Override
  public void run() {
    eventRecorder.recordEvent("PROGRESS", "sent " + UdpTestRunner.count(runner.sendTimes) + ", received "
        + UdpTestRunner.count(runner.receiveTimes), runner.elapsedTime());
  }
}
