/*
 * Base class for the parts of a speed test. start runs runFor(host) on a new thread named after
 * the subclass, and subclasses override runFor to do their work. measure is their sampling loop:
 * every TICK_MS it samples testResult's byte count and reports to the listener. It stops when a
 * limit is hit, the transfer ends or the measurement is cancelled.
 */
package com.raltatia.sdk.common.measurements.speedtest;

import android.content.Context;

import sdk.collection.core.measurements.BaseMeasurement;
import sdk.collection.speed.engine.impl.tests.sampling.Sampler;
import speedtest.callback.SpeedTestMeasurement;

/**
 * A part of a speed test (server selection, latency, download, upload) that measures into a result
 * and tells its listener. A transfer is sampled every TICK_MS until its time is up, its data cap is
 * reached or it stops.
 */
public abstract class BaseSpeedTest {
    public enum TestType { LATENCY, DOWNLOAD, UPLOAD }

    public interface TestListener {
        void onTestStarted(SpeedMeasurementResult result);

        void onTestFinished(SpeedMeasurementResult result);

        /** A transfer's sample. */
        void onSpeedResult(SpeedMeasurementResult result);

        /** A probe's result. */
        void reportResult(SpeedMeasurementResult result);
    }

    /**
     * The current SDK's measurement that runs its tests one after another (host): told when a test
     * ended, when it failed, and when one of its transfers begins.
     */
    public interface Host {
        void onTestEnded(SpeedMeasurementResult result);

        void onTestFailed(SpeedMeasurementResult result);

        void onTransferStarted(SpeedMeasurementResult result);
    }

    public static final long TICK_MS = 100;

    public TestType testType;
    public SpeedMeasurementResult testResult;
    public Sampler sampler = new Sampler();
    protected volatile boolean running = true;
    public Host host;

    /**
     * Runs the test for its measurement (host) on a thread of its own, measuring into result; a
     * cancelled measurement is told that it finished, so that whoever waits for it goes on.
     */
    public void start(SpeedMeasurementResult result, Context context) {
        testResult = result;
        new Thread(() -> {
            // host must be set before start: the base runFor calls it, and a cancelled run casts
            // it to BaseMeasurement.
            runFor(host);
            if (cancelled()) ((BaseMeasurement) host).notifyFinished();
        }, getClass().getSimpleName()).start();
    }

    /** The test's run for the current SDK's measurement, which it tells of its end. */
    protected void runFor(Host host) {
        host.onTestEnded(testResult);
    }

    public void prepareTest(TestType type, SpeedMeasurementResult result) {
        testType = type;
        testResult = result;
    }

    /** Whether the current SDK's measurement that runs this test was cancelled: it then reports nothing more. */
    protected boolean cancelled() {
        // The flag is static and shared by every test. A test without a host never counts as
        // cancelled.
        return host != null && SpeedTestMeasurement.cancelled;
    }

    public boolean isRunning() {
        return running && !cancelled();
    }

    /** Whether the transfer still moves data; a test whose threads all ended says no. */
    protected boolean transferring() {
        return true;
    }

    /** Samples the transfer until durationMs has passed or capBytes (0: no cap) have moved, then stops it. */
    protected void measure(TestListener listener, int durationMs, long capBytes) {
        sampler.start();
        // For example, a durationMs of 10000 allows about 100 ticks. With a capBytes of 5000000,
        // the loop also ends once the counted bytes reach 5000000.
        while (isRunning() && transferring() && sampler.elapsed() < durationMs
                && (capBytes <= 0 || testResult.getBufferBytes() < capBytes)) {
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                // An interrupt ends measuring early, just as reaching a limit does.
                break;
            }
            // The loop sleeps before it samples, so the first sample comes one tick after the
            // start.
            sample();
            if (listener != null) listener.onSpeedResult(testResult);
        }
        // Nothing in this class sets running back to true, so isRunning stays false after measure
        // returns.
        running = false;
    }

    /** Adds a sample of the bytes the test counted so far. */
    protected void sample() {
        sampler.sample(testResult.getBufferBytes(), testResult.bufferTimes, testResult.bufferSpeeds);
        testResult.bufferDuration = sampler.elapsed();
    }
}
