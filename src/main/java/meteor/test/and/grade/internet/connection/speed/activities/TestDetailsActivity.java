/*
 * Loads the result whose id arrives in the SPEEDTEST_ID extra and closes at once if there is none.
 * Otherwise it fills four text rows. Each row shows its value and, when the presenter has one, the
 * rating label.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Bundle;
import android.widget.TextView;

import app.performance.ui.PerformancePresenter;
import app.performance.ui.SpeedtestResult;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.base.BaseActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.helpers.AllowedPackages;

/**
 * One saved result (extra SPEEDTEST_ID) in detail: each metric and its rating.
 */
public class TestDetailsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AllowedPackages.enforce(this);
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which finds no result unless some row has that id.
        SpeedtestResult result = SpeedTestDatabase.getInstance(this).speedtestDao().getById(getIntent().getLongExtra("SPEEDTEST_ID", -1));
        if (result == null) {
            // Finishes and returns before setContentView, so nothing is inflated for a missing
            // result.
            finish();
            return;
        }
        setContentView(R.layout.activity_test_details);
        PerformancePresenter presenter = new PerformancePresenter(result);
        // Stops the presenter's pending update task on its handler; only its ratings are used
        // here.
        presenter.handler.removeCallbacks(presenter.updateTask);
        // Download and upload are divided by 1000 as floats, so 25340 becomes 25.34. Latency is
        // shown as stored.
        show(R.id.detailsDownload, getString(R.string.result_download, result.download / 1000f), presenter.downloadPerformance);
        show(R.id.detailsUpload, getString(R.string.result_upload, result.upload / 1000f), presenter.uploadPerformance);
        show(R.id.detailsLatency, getString(R.string.result_latency, result.latency), presenter.latencyPerformance);
        show(R.id.detailsRating, getString(R.string.details_overall), presenter.overall);
    }

    /**
     * With a null performance only the value is shown; otherwise the label follows after " · ".
     */
    private void show(int viewId, String value, meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance performance) {
        ((TextView) findViewById(viewId)).setText(performance == null ? value : value + " · " + getString(performance.labelRes));
    }
}
