// Stand-in for Google Maps' marker delegate: the tag of one marker on its map.
package com.google.android.gms.maps.model.internal;

import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

public final class IMarkerDelegate {
    private final IGoogleMapDelegate map;
    public Object tag;

    public IMarkerDelegate(IGoogleMapDelegate map) {
        this.map = map;
    }

    public void remove() throws RemoteException {
        map.markers.remove(this);
    }

    public void setTag(ObjectWrapper tag) throws RemoteException {
        this.tag = tag.wrapped;
    }
}
