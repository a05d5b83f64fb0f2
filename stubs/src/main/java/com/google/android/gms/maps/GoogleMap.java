// Stand-in for Google Maps' GoogleMap: a front for its delegate, which keeps markers and camera in memory.
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class GoogleMap {
    /** A map listener with nothing to override. */
    public interface b_2 {
    }

    public final IGoogleMapDelegate delegate;
    private final UiSettings settings;

    public GoogleMap(IGoogleMapDelegate delegate) {
        this.delegate = delegate;
        this.settings = new UiSettings();
    }

    public UiSettings getUiSettings() {
        return settings;
    }

    public void moveCamera(CameraUpdate update) {
        try {
            delegate.moveCamera(update.cameraPosition);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
