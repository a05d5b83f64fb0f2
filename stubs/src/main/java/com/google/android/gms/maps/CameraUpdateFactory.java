// Stand-in for Google Maps' CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    /** A camera update to the target at the zoom. */
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        // Works uninitialized; the real factory throws until maps are initialized.
        return new CameraUpdate(new CameraPosition(target, zoom));
    }
}
