/*
 * Callback contract with two calls, one as a test begins and one carrying the SpeedtestResult once
 * it ends.
 */
package meteor.test.and.grade.internet.connection.speed.listeners;

import app.performance.ui.SpeedtestResult;

/**
 * Told when a speed test starts and when it has finished with its saved result.
 */
public interface SpeedtestStatusListener {
    void onSpeedtestStarted();

    void onSpeedtestFinished(SpeedtestResult result);
}
