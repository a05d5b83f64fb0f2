/*
 * Shows saved results as map markers, limited by a timeframe filter that the user picks from a row
 * of labels. The timeframe is read from preferences at attach time; once the map is ready, results
 * for it load through a background puller, onResults redraws the markers, and the camera moves to
 * the user's last location. Tapping a filter saves it, marks it selected and reloads the markers.
 */
package meteor.test.and.grade.internet.connection.speed.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import app.map.GoogleMapManager;
import app.performance.ui.FilterView;
import app.performance.ui.SpeedtestResult;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.listeners.FragmentAttachListener;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.utils.TimeUtils;

/**
 * The map tab: a marker per saved result of the chosen timeframe, coloured by its rating.
 */
public class MapFragment extends Fragment implements SpeedtestResultPuller.ResultListListener {
    /**
     * Matched by index to PreferencesManager.MapFilter.values(), so it needs at least as many ids
     * as there are filters, in the same order.
     */
    static final int[] FILTER_IDS = {R.id.filterDay, R.id.filterWeek, R.id.filterMonth, R.id.filterAll};

    public GoogleMapManager mapManager;
    public TimeUtils.Timeframe timeframe;
    public final List<FilterView> filters = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here, before any view exists, so the map callback in onCreateView always finds
        // it.
        mapManager = new GoogleMapManager(context);
        timeframe = PreferencesManager.getInstance().getTimeframe();
        if (context instanceof FragmentAttachListener) {
            ((FragmentAttachListener) context).onFragmentAttached(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        // Cleared because onCreateView runs again whenever the view is recreated, and the old
        // FilterViews would still point at the discarded layout.
        filters.clear();
        PreferencesManager.MapFilter[] values = PreferencesManager.MapFilter.values();
        for (int i = 0; i < values.length; i++) {
            final FilterView filterView = new FilterView(view.findViewById(FILTER_IDS[i]), values[i]);
            filterView.label.setOnClickListener(v -> {
                PreferencesManager.getInstance().setMapFilter(filterView.filter);
                // setTimeframe updates the field before loadResults reads it.
                setTimeframe(filterView.filter.timeframe);
                loadResults(timeframe);
            });
            filters.add(filterView);
        }
        // On a fresh view, marks the filter of the saved timeframe as selected.
        setTimeframe(timeframe);
        ((MapView) view.findViewById(R.id.mapView)).getMapAsync(map -> {
            mapManager.setMap(map);
            loadResults(timeframe);
            refreshMap();
        });
        return view;
    }

    /** Sets the timeframe and marks its filter as chosen. */
    public void setTimeframe(TimeUtils.Timeframe timeframe) {
        this.timeframe = timeframe;
        for (FilterView filterView : filters) {
            // Exactly the labels whose filter has this timeframe are selected, and none if no
            // filter matches.
            filterView.label.setSelected(filterView.filter.timeframe == timeframe);
        }
    }

    /** Loads the results of the timeframe and shows their markers. */
    public void loadResults(TimeUtils.Timeframe timeframe) {
        // Each call starts a new task, with the bound computed from the time of the call.
        new SpeedtestResultPuller.ListResultTask(SpeedTestDatabase.getInstance(getContext()).speedtestDao(), this,
                timeframe.since(System.currentTimeMillis())).execute();
    }

    @Override
    public void onResults(List<? extends SpeedtestResult> results) {
        // Markers are cleared first, so a reload replaces the previous set rather than adding to
        // it; a null list leaves the map empty.
        mapManager.clearMarkers();
        if (results != null) {
            for (SpeedtestResult result : results) {
                mapManager.addMarker(result);
            }
        }
    }

    public void showResult(SpeedtestResult result) {
        mapManager.moveCameraTo(result);
    }

    /** Moves the camera to the user's location, when it is known. */
    public void refreshMap() {
        MainActivity activity = (MainActivity) getActivity();
        // Does nothing without a host activity, or before getMapAsync has delivered the map.
        if (activity == null || mapManager.map == null) return;
        activity.fetchLocation();
        Location location = activity.lastLocation;
        if (location != null) {
            // Zoom level 12, centred on the last known location; with no location the camera stays
            // where it is.
            mapManager.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 12f));
        }
    }
}
