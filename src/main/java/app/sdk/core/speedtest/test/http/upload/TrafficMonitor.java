/*
 * Turns the OS's per-app sent-byte counter into a running total. reset records a base, and each
 * sample passes the counter minus that base, along with the sampler, to the callback.
 */
package app.sdk.core.speedtest.test.http.upload;

import android.net.TrafficStats;
import android.os.Process;

import sdk.collection.speed.engine.impl.tests.sampling.Sampler;

/** Counts the bytes the OS saw this app send since reset; each sample goes to the callback. */
public final class TrafficMonitor {
    public UploadTrafficCallback callback;
    private final Sampler sampler = new Sampler();
    private long base;

    public void reset() {
        // reset must precede sampling, because base starts at 0. For example, a base of 5,000,000
        // and a counter of 5,800,000 give 800,000.
        base = TrafficStats.getUidTxBytes(Process.myUid());
    }

    public void start() {
        sampler.start();
    }

    public void sample() {
        final long bytes = TrafficStats.getUidTxBytes(Process.myUid()) - base;
        if (callback != null) callback.onTraffic(bytes, sampler);
    }
}
