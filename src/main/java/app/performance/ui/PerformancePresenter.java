/*
 * Grades one speed-test result for display: an overall tier from the merged thresholds, plus a
 * tier and color for download, upload and latency separately. It also keeps a connection label
 * current by posting updateTask. That task reruns every 30 seconds and fades the label out when
 * the text from h_2.a changes. All state is filled by the constructor. If the config yields no
 * merged thresholds or the result is null, the ratings stay null and the colors stay 0.
 */
package app.performance.ui;

import android.view.animation.AlphaAnimation;

import e.c.a.e.g0.h_2;

import app.callbacks.ResultsListener;
import app.results.ResultFadeListener;
import app.results.ResultsFragment;

import app.performance.model.PerformanceConfig;
import app.performance.model.PerformanceRequirements;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.PerformanceRequirement;
import meteor.test.and.grade.internet.connection.speed.utils.ColorResolver;

public class PerformancePresenter {

    public SpeedtestResult speedResult;
    public PerformanceRequirements requirements;

    public Performance overall;
    public Performance downloadPerformance;
    public Performance uploadPerformance;
    public Performance latencyPerformance;

    public ResultsListener listener;
    public String shownText = "";
    public String latestText = "";
    /**
     * Created without a Looper argument, so it posts to the thread that builds the presenter.
     */
    public android.os.Handler handler = new android.os.Handler();
    public boolean isRunning = false;

    public int downloadColor = 0;
    public int uploadColor = 0;
    public int latencyColor = 0;

    /**
     * Reschedules itself after every run, whether or not the text changed.
     */
    public Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            latestText = h_2.a(speedResult.connectionType);

            if (!latestText.equals(shownText)) {
                String newText = shownText = latestText;
                ResultsListener currentListener = listener;
                if (currentListener != null) {
                    // The listener must be a ResultsFragment.ResultsView. ResultFadeListener
                    // receives the new text to use once the fade ends.
                    ResultsFragment.ResultsView resultsView = (ResultsFragment.ResultsView) currentListener;
                    // fade out the current label
                    AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                    fadeOut.setDuration(250);
                    fadeOut.setAnimationListener(new ResultFadeListener(resultsView, newText));
                    resultsView.labelView.startAnimation(fadeOut);
                }
            }
            handler.postDelayed(updateTask, 30000);
        }
    };


    public PerformancePresenter(SpeedtestResult aSpeedResult) {
        speedResult = aSpeedResult;

        PerformanceConfig.ensureLoaded(Application.getAppContext());

        requirements = PerformanceConfig.mergedRequirements;
        if (requirements == null) {
            return;
        }

        if (speedResult == null) {
            return;
        }
        // Set before the first post, so the first run starts no fade unless the text has changed
        // since.
        shownText = h_2.a(speedResult.connectionType);
        handler.post(updateTask);

        // The overall tier needs all three metrics to clear the same tier strictly. The per-metric
        // ratings below use inclusive limits and are judged one metric at a time, so the overall
        // tier can rank below them.
        overall = PerformanceConfig.getPerformance(Application.getAppContext(), speedResult);

        Performance download = requirements.rateSpeed(speedResult.download, PerformanceRequirement.SpeedMetric.DOWNLOAD);
        downloadPerformance = download;
        downloadColor = ColorResolver.INSTANCE.getColorForPerformance(download);

        Performance upload = requirements.rateSpeed(speedResult.upload, PerformanceRequirement.SpeedMetric.UPLOAD);
        uploadPerformance = upload;
        uploadColor = ColorResolver.INSTANCE.getColorForPerformance(upload);

        Performance latency = requirements.rateSpeed(speedResult.latency, PerformanceRequirement.SpeedMetric.LATENCY);
        latencyPerformance = latency;
        latencyColor = ColorResolver.INSTANCE.getColorForPerformance(latency);
    }




}
