/*
 * The start time is volatile, so a start() on one thread is seen by elapsed() and sample() on
 * another. The lists handed to sample() belong to the caller and grow by one entry per call.
 */
package sdk.collection.speed.engine.impl.tests.sampling;

import java.util.List;

/** Turns a transfer's byte count into samples: ms since its start and the mean speed so far in kbit/s. */
public final class Sampler {
    private volatile long start = System.nanoTime();

    public void start() {
        start = System.nanoTime();
    }

    public long elapsed() {
        return (System.nanoTime() - start) / 1_000_000L;
    }

    /** Adds a sample of bytes moved since the start; returns its speed. */
    public float sample(long bytes, List<Long> times, List<Float> speeds) {
        final long ms = elapsed();
        // Eight times bytes over ms gives kbit/s: 500,000 bytes after 2,000 ms is 2,000 kbit/s.
        // Within the first millisecond, ms is 0 and the speed is 0 rather than a division by zero.
        final float speed = ms > 0 ? 8f * bytes / ms : 0f;
        times.add(ms);
        speeds.add(speed);
        return speed;
    }
}
