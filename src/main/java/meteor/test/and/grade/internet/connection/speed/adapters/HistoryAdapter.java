/*
 * Keeps one PerformancePresenter per result, in display order, so an adapter position indexes the
 * list directly. setResults replaces the whole list and redraws. Binding gives a row its presenter
 * and a click listener. Taps and swipes both go out only through the fragment's listener, which
 * may be null, in which case nothing happens.
 */
package meteor.test.and.grade.internet.connection.speed.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.performance.ui.PerformancePresenter;
import app.performance.ui.SpeedtestResult;
import app.results.ResultsFragment;
import app.ui.swipe.SwipeAdapter;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.fragments.HistoryFragment;

/**
 * The history's rows: each result rated by its presenter; a tap opens it, a swipe deletes it.
 */
public class HistoryAdapter extends RecyclerView.Adapter<ResultsFragment.ResultsView> implements SwipeAdapter {
    public final HistoryFragment fragment;
    /**
     * Changes only in setResults.
     */
    public final List<PerformancePresenter> presenters = new ArrayList<>();

    public HistoryAdapter(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    /** Shows the results; the old rows' presenters stop their label updates. */
    public void setResults(List<SpeedtestResult> newResults) {
        for (PerformancePresenter presenter : presenters) {
            // Removes any update task already posted for a row being dropped, so old presenters
            // stop running once the list is replaced.
            presenter.handler.removeCallbacks(presenter.updateTask);
        }
        presenters.clear();
        for (SpeedtestResult result : newResults) {
            presenters.add(new PerformancePresenter(result));
        }
        // Redraws every row, since the whole list has changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return presenters.size();
    }

    @Override
    public ResultsFragment.ResultsView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultsFragment.ResultsView(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultsFragment.ResultsView holder, int position) {
        final PerformancePresenter presenter = presenters.get(position);
        holder.bind(presenter);
        // Captures the presenter itself, so the click needs no lookup by position.
        holder.itemView.setOnClickListener(v -> {
            if (fragment.listener != null) fragment.listener.onResultSelected(presenter);
        });
    }

    @Override
    public void onItemSwiped(int position) {
        SpeedtestResult result = presenters.get(position).speedResult;
        if (fragment.listener != null) {
            fragment.listener.onSpeedtestDeleted(result);
        }
    }
}
