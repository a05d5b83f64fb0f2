// Stand-in for Google Maps' map delegate: keeps the markers and the camera in memory.
package com.google.android.gms.maps.internal;

import android.os.RemoteException;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.internal.IMarkerDelegate;

import java.util.ArrayList;
import java.util.List;

import e.c.a.d.i.l;

public final class IGoogleMapDelegate {
    public final List<IMarkerDelegate> markers = new ArrayList<>();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);

    public void a(l listener) throws RemoteException {
    }

    public IMarkerDelegate addMarker(MarkerOptions options) throws RemoteException {
        // The options are ignored, so the marker keeps no position or icon, whereas a Google Maps
        // marker is placed at the options' position and drawn with their icon.
        IMarkerDelegate marker = new IMarkerDelegate(this);
        markers.add(marker);
        return marker;
    }

    /** Removes a marker; true when it was on the map. */
    public boolean removeMarker(Marker marker) throws RemoteException {
        return markers.remove(marker.delegate);
    }

    public void moveCamera(CameraPosition position) throws RemoteException {
        camera = position;
    }

    public void clear() throws RemoteException {
        markers.clear();
    }
}
