// Stand-in for Google Maps' MapView: a plain view holding a map that keeps its markers and camera in memory; draws no tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.internal.IGoogleMapDelegate;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(new IGoogleMapDelegate());

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hands the map over once the view is ready. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Ready without the onCreate forwarding the real MapView waits for.
        post(() -> callback.onMapReady(map));
    }
}
