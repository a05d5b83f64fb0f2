/*
 * Extends result selection with deletion, for listeners of the history list.
 */
package meteor.test.and.grade.internet.connection.speed.listeners;

import app.performance.ui.SpeedtestResult;

/**
 * The history's listener: told when a listed result is opened or deleted.
 */
public interface SpeedtestListener extends ResultSelectionListener {
    void onSpeedtestDeleted(SpeedtestResult speedtestResult);
}
