/*
 * Background loop for periodic work during a test. start submits one long-running task to the
 * TaskExecutor's executor, and stop cancels it with interruption.
 */
package app.sdk.holder.util;

import app.schedule.TaskExecutor;

import java.util.concurrent.Future;

/**
 * Runs a tick every half second on the job executor's threads, from start until stop.
 */
public final class RepeatingTimer {
  static final long PERIOD_MS = 500;

  private final TaskExecutor executor;
  private final Runnable tick;
  private Future<?> future;

  public RepeatingTimer(TaskExecutor executor, Runnable tick) {
    this.executor = executor;
    this.tick = tick;
  }

  public synchronized void start() {
    future = executor.getExecutor().submit(() -> {
      try {
        while (true) {
          // Sleeping first means the first tick comes half a second after start. cancel(true) ends
          // the loop at the next sleep, and an exception thrown by the tick also ends it.
          Thread.sleep(PERIOD_MS);
          tick.run();
        }
      } catch (InterruptedException e) {
        // stopped
      }
    });
  }

  public synchronized void stop() {
    // Before any start there is nothing to cancel, so stop does nothing.
    if (future != null) future.cancel(true);
  }
}
