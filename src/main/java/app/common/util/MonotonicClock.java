/*
 * Wraps System.nanoTime, so callers measure elapsed time by subtracting two readings.
 */
package app.common.util;

/**
 * The monotonic clock that the UDP test times its packets with.
 */
public final class MonotonicClock {
  private MonotonicClock() {}

  /** Nanoseconds from an arbitrary origin; only differences mean anything. */
  public static long now() {
    return System.nanoTime();
  }
}
