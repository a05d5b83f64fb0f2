/*
 * Declares the row view holder of the results lists; the abstract fragment adds nothing else. bind
 * copies one presenter's result into six text views and registers the holder as that presenter's
 * listener, so later updates reach this row. reset, from the swipe contract, puts a swiped row
 * back to its resting place.
 */
package app.results;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ResultsListener;
import app.performance.ui.PerformancePresenter;
import app.ui.swipe.SwipeViewHolder;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.utils.ColorResolver;

/**
 * A fragment that lists saved results, one ResultsView a row.
 */
public abstract class ResultsFragment extends Fragment {

    /** One result's row: time, connection type label, the three metrics and the overall rating, in their rating colours. */
    public static class ResultsView extends RecyclerView.ViewHolder implements ResultsListener, SwipeViewHolder {
        public final TextView timeView;
        public final TextView labelView;
        public final TextView downloadView;
        public final TextView uploadView;
        public final TextView latencyView;
        public final TextView ratingView;

        public ResultsView(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.resultTime);
            labelView = itemView.findViewById(R.id.resultLabel);
            downloadView = itemView.findViewById(R.id.resultDownload);
            uploadView = itemView.findViewById(R.id.resultUpload);
            latencyView = itemView.findViewById(R.id.resultLatency);
            ratingView = itemView.findViewById(R.id.resultRating);
        }

        public void bind(PerformancePresenter presenter) {
            // The presenter's listener field is overwritten with this holder, replacing any
            // listener it had before.
            presenter.listener = this;
            // The timestamp is read as epoch milliseconds and shown with a 24-hour clock, down to
            // the minute.
            timeView.setText(DateFormat.format("yyyy-MM-dd HH:mm", presenter.speedResult.timestamp));
            labelView.setText(presenter.shownText);
            // Divided by 1000f before formatting, so a stored 23500 is passed to the string as
            // 23.5.
            downloadView.setText(itemView.getContext().getString(R.string.result_download, presenter.speedResult.download / 1000f));
            downloadView.setTextColor(presenter.downloadColor);
            uploadView.setText(itemView.getContext().getString(R.string.result_upload, presenter.speedResult.upload / 1000f));
            uploadView.setTextColor(presenter.uploadColor);
            // Latency goes to the string unscaled.
            latencyView.setText(itemView.getContext().getString(R.string.result_latency, presenter.speedResult.latency));
            latencyView.setTextColor(presenter.latencyColor);
            // A null overall rating shows an empty label, while its background colour is still
            // resolved from null.
            ratingView.setText(presenter.overall == null ? "" : itemView.getContext().getString(presenter.overall.labelRes));
            ratingView.setBackgroundColor(ColorResolver.INSTANCE.getColorForPerformance(presenter.overall));
        }

        @Override
        public void reset() {
            // Undoes only the horizontal offset left by a swipe.
            itemView.setTranslationX(0f);
        }
    }
}
