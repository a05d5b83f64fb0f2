/*
 * The constants are single instances, so an error mark set on one is seen by every holder of that
 * constant until reset clears it.
 */
package com.raltatia.datacollection.measurements.speedtest;

/**
 * The stages of a speed test as the app shows them, in the order a test goes through them. A stage
 * that ended in an error is marked so, until reset clears the marks for the next test.
 */
public enum SpeedTestState {
    NOT_STARTED,
    PING_PREPARING,
    PING_RUNNING,
    PING_FINISHED,
    DL_PREPARING,
    DL_STARTED,
    DL_RUNNING,
    UL_PREPARING,
    UL_STARTED,
    UL_RUNNING,
    JUST_COMPLETED,
    ALREADY_COMPLETED;

    /**
     * Volatile so that a mark set on one thread is seen on another.
     */
    private volatile boolean didError;

    public void setDidError() {
        didError = true;
    }

    public boolean getDidError() {
        return didError;
    }

    /** The stage after this one; ALREADY_COMPLETED stays. */
    public SpeedTestState next() {
        // The ordinal plus one, capped at the last: UL_RUNNING (9) gives JUST_COMPLETED (10), and
        // ALREADY_COMPLETED (11) gives itself.
        return values()[Math.min(ordinal() + 1, ALREADY_COMPLETED.ordinal())];
    }

    /** Clears every stage's error mark, as a new test begins. */
    public static void reset() {
        for (SpeedTestState state : values()) {
            state.didError = false;
        }
    }
}
