// Stand-in for Google Maps' BitmapDescriptor: a marker's icon; the stand-in map draws none, so the bitmap is not kept.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public BitmapDescriptor(Bitmap bitmap) {
    }
}
