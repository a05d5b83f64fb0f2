/*
 * Callback for opening a listed result, which is passed as a PerformancePresenter.
 */
package meteor.test.and.grade.internet.connection.speed.listeners;

import app.performance.ui.PerformancePresenter;

/**
 * Told when the user opens a listed result.
 */
public interface ResultSelectionListener {
    void onResultSelected(PerformancePresenter presenter);
}
