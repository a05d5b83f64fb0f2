// Stand-in for Google Maps' OnMapReadyCallback.
package com.google.android.gms.maps;

import e.c.a.d.i.b;

public interface OnMapReadyCallback {
    void onMapReady(b map);
}
