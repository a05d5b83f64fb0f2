/*
 * Shows saved results in a list with swipe-to-delete and loads them through a background puller
 * task. Creating the view builds the adapter and starts the first load; onResults hands the loaded
 * list to the adapter, and refreshHistory can reload at any later time.
 */
package meteor.test.and.grade.internet.connection.speed.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.performance.ui.SpeedtestResult;
import app.results.ResultsFragment;
import app.ui.swipe.SwipeToDeleteCallback;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.adapters.HistoryAdapter;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.listeners.FragmentAttachListener;
import meteor.test.and.grade.internet.connection.speed.listeners.SpeedtestListener;

/**
 * The history tab: every saved result, newest first, rated; a swipe deletes one.
 */
public class HistoryFragment extends ResultsFragment implements SpeedtestResultPuller.ResultListListener {
    public SpeedtestListener listener;
    public HistoryAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers with the host so it can reach this tab; a host that does not implement
        // FragmentAttachListener is skipped.
        if (context instanceof FragmentAttachListener) {
            ((FragmentAttachListener) context).onFragmentAttached(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        RecyclerView list = view.findViewById(R.id.historyList);
        adapter = new HistoryAdapter(this);
        list.setAdapter(adapter);
        // The swipe callback is built on the same adapter that the list shows.
        new ItemTouchHelper(new SwipeToDeleteCallback(adapter, inflater.getContext())).attachToRecyclerView(list);
        refreshHistory();
        return view;
    }

    /** Reloads the saved results. */
    public void refreshHistory() {
        // Before the view exists there is no adapter to fill, so nothing loads.
        if (adapter == null) return;
        // The last argument is 0 here, where MapFragment passes its timeframe's bound, so the full
        // history is requested.
        new SpeedtestResultPuller.ListResultTask(SpeedTestDatabase.getInstance(getContext()).speedtestDao(), this, 0).execute();
    }

    @Override
    public void onResults(List<? extends SpeedtestResult> results) {
        // A null list becomes an empty one, and a non-null one is copied into a new ArrayList for
        // the adapter.
        adapter.setResults(results == null ? new ArrayList<>() : new ArrayList<>(results));
    }
}
