// Stand-in for Google Maps' Marker.
package e.c.a.d.i.h;

import e.c.a.d.g.f.g_2;

public final class c_2 extends b {
    public c_2(g_2 delegate) {
        super(delegate);
    }
}
