// Stand-in for Google Maps' CameraUpdate: the camera position to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    public final CameraPosition cameraPosition;

    public CameraUpdate(CameraPosition position) {
        this.cameraPosition = position;
    }
}
