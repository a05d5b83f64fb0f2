/*
 * Shows speed-test results on a GoogleMap as markers, calling the map's delegate directly and
 * rethrowing each RemoteException as RuntimeRemoteException. setMap must receive a non-null map
 * first; until then moveCameraTo, addMarker and removeMarker return without effect. Each added
 * marker carries its result as a tag and is recorded by result id, and clearMarkers empties that
 * record together with the map.
 */
package app.map;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.internal.IMarkerDelegate;

import e.c.a.d.i.l;
import e.c.a.e.g0.h_2;

import app.performance.model.PerformanceConfig;
import app.performance.ui.SpeedtestResult;
import app.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;
import meteor.test.and.grade.internet.connection.speed.managers.MarkerUtils;

public class GoogleMapManager {

    public Context context;
    public MarkerUtils markerUtils;
    public static final LatLng DEFAULT_LOCATION = new LatLng(51.5074, 0.1278);

    public GoogleMapManager(Context context) {
        this.context = context;
        markerUtils = new MarkerUtils(this.context);
    }


    public GoogleMap map;
    /**
     * Keyed by result id; adding a second marker for the same id replaces the entry, but the
     * earlier marker stays on the map.
     */
    public Map<Long, Marker> markers = new HashMap<>();


    public void setMap(GoogleMap map) {
        if (map != null) {
            this.map = map;

            UiSettings settings = map.getUiSettings();
            try {
                // Turns off the map toolbar through the settings delegate.
                settings.delegate.setMapToolbarEnabled(false);
            } catch (RemoteException exception) {
                throw new RuntimeRemoteException(exception);
            }

            GoogleMap.b_2 listener = new GoogleMap.b_2() {
            };
            try {
                this.map.delegate.a(new l(listener));
            } catch (RemoteException exception) {
                throw new RuntimeRemoteException(exception);
            }
        }
    }

    public void moveCameraTo(SpeedtestResult result) {
        // Coordinates of exactly (0, 0) count as having no location, so the result is skipped.
        if (result == null || (result.latitude == 0 && result.longitude == 0))
            return;

        if (map == null)
            return;

        // Centres the camera 0.0012 degrees of latitude north of the result, at zoom 12.
        double offsetY = 0.0012;

        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                new LatLng(result.latitude + offsetY, result.longitude),
                12
        );

        try {
            map.delegate.moveCamera(update.cameraPosition);
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public boolean removeMarker(Marker marker) {
        boolean removed = false;
        if(map == null)
            return removed;
        // The outer catch also traps the RuntimeRemoteException thrown just inside it and passes
        // it to h_2.a, so on any failure this returns false instead of throwing.
        try {
            try {
                removed = map.delegate.removeMarker(marker);
            } catch (RemoteException exception) {
                throw new RuntimeRemoteException(exception);
            }
        } catch(Exception e) {
            h_2.a("GoogleMapManager", e);
        }

        return removed;
    }


    public Marker addMarker(SpeedtestResult result) {
        Marker marker = null;
        if (result == null || (result.latitude == 0 && result.longitude == 0))
            return marker;

        if (map == null)
            return marker;

        String title = result.title;
        Performance performance = PerformanceConfig.getPerformance(this.context, result);

        // offset needs to be random for each marker
        double offsetX = -0.00007 + (0.00014 * ViewUtils.random.nextDouble());
        // Each offset lies in [-0.00007, 0.00007); for example, nextDouble 0.75 gives 0.000035.
        // offsetX is added to latitude and offsetY to longitude, so results at the same
        // coordinates are not drawn exactly on top of each other.
        double offsetY = -0.00007 + (0.00014 * ViewUtils.random.nextDouble());

        MarkerOptions options = new MarkerOptions();
        options.position = new LatLng(result.latitude + offsetX, result.longitude + offsetY);
        // The icon is built from the result's title and its performance rating.
        options.icon = markerUtils.createMarkerIcon(title, performance);

        try {
            IMarkerDelegate delegate = map.delegate.addMarker(options);
            if (delegate != null) {
                marker = new Marker(delegate);
            } else {
                marker = null;
            }
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
        try {
            // Stores the result as the marker's tag, so whoever receives the marker can read its
            // SpeedtestResult back.
            marker.delegate.setTag(new ObjectWrapper(result));
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }

        this.markers.put(result.id, marker);

        return marker;
    }


    /**
     * The local record is emptied even when no map is set; the delegate's clear removes every
     * marker from the map.
     */
    public void clearMarkers() {
        if (markers != null) {
            markers.clear();
        }

        if (map != null) {
            try {
                map.delegate.clear();
            } catch (RemoteException exception) {
                throw new RuntimeRemoteException(exception);
            }
        }
    }









}
