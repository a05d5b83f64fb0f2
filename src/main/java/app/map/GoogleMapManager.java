package app.map;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import d.u.z;

import e.c.a.d.g.f.g_2;
import e.c.a.d.i.b;
import e.c.a.d.i.f_2;
import e.c.a.d.i.h.c_2;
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


    public b map;
    /**
     * Keyed by result id, so adding a result with an existing id replaces its entry.
     */
    public Map<Long, c_2> markers = new HashMap<>();


    /**
     * A null map is ignored and any previous map stays in use.
     */
    public void setMap(b map) {
        if (map != null) {
            this.map = map;

            f_2 settings = map.a();
            try {
                settings.a.h(false);
            } catch (RemoteException exception) {
                // Binder failures are rethrown unchecked as RuntimeRemoteException, so callers see
                // no checked exception.
                throw new RuntimeRemoteException(exception);
            }

            b.b_2 listener = new b.b_2() {
            };
            try {
                this.map.a.a(new l(listener));
            } catch (RemoteException exception) {
                throw new RuntimeRemoteException(exception);
            }
        }
    }

    public void moveCameraTo(SpeedtestResult result) {
        // (0, 0) counts as no location; only both coordinates being exactly zero skips it.
        if (result == null || (result.latitude == 0 && result.longitude == 0))
            return;

        if (map == null)
            return;

        // Shifts the camera target north by 0.0012 degrees of latitude, about 133 m, at zoom 12.
        double offsetY = 0.0012;

        e.c.a.d.i.a update = z.a(
                new LatLng(result.latitude + offsetY, result.longitude),
                12
        );

        try {
            map.a.b(update.a);
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public boolean removeMarker(e.c.a.d.i.h.b marker) {
        boolean removed = false;
        if(map == null)
            return removed;
        // Any failure, including the rethrown RuntimeRemoteException, is logged and reported as
        // false. The markers index is left unchanged.
        try {
            try {
                removed = map.a.a(marker);
            } catch (RemoteException exception) {
                throw new RuntimeRemoteException(exception);
            }
        } catch(Exception e) {
            h_2.a("GoogleMapManager", e);
        }

        return removed;
    }


    public c_2 addMarker(SpeedtestResult result) {
        c_2 marker = null;
        if (result == null || (result.latitude == 0 && result.longitude == 0))
            return marker;

        if (map == null)
            return marker;

        String title = result.title;
        Performance performance = PerformanceConfig.getPerformance(this.context, result);

        // offset needs to be random for each marker
        double offsetX = -0.00007 + (0.00014 * ViewUtils.random.nextDouble());
        double offsetY = -0.00007 + (0.00014 * ViewUtils.random.nextDouble());

        e.c.a.d.i.h.d_2 options = new e.c.a.d.i.h.d_2();
        options.b_3 = new LatLng(result.latitude + offsetX, result.longitude + offsetY);
        options.e_4 = markerUtils.createMarkerIcon(title, performance);

        try {
            g_2 delegate = map.a.a(options);
            if (delegate != null) {
                marker = new c_2(delegate);
            } else {
                marker = null;
            }
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
        try {
            marker.a.a(new e.c.a.d.e.c_2(result));
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }

        this.markers.put(result.id, marker);

        return marker;
    }


    public void clearMarkers() {
        // Empties the id index as well as the map, so the two stay in step.
        if (markers != null) {
            markers.clear();
        }

        if (map != null) {
            try {
                map.a.clear();
            } catch (RemoteException exception) {
                throw new RuntimeRemoteException(exception);
            }
        }
    }









}
