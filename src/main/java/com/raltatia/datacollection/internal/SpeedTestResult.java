/*
 * An immutable value handed to the speed-test callback; the four public fields are fixed at
 * construction and read directly.
 */
package com.raltatia.datacollection.internal;

/**
 * A speed test's result as the current SDK's service reports it: the server, its latency (ms) and
 * the download and upload speeds (kbit/s); -1 for what is not measured yet.
 */
public final class SpeedTestResult {
    public final String server;
    public final float latency;
    public final float downloadSpeed;
    public final float uploadSpeed;

    /**
     * Values are stored as given; the caller supplies -1 in place of a missing latency and null in
     * place of a missing server.
     */
    public SpeedTestResult(String server, float latency, float downloadSpeed, float uploadSpeed) {
        this.server = server;
        this.latency = latency;
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
    }
}
