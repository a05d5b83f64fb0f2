// Stand-in for Google Maps' marker base: the marker's delegate.
package e.c.a.d.i.h;

import e.c.a.d.g.f.g_2;

public class b {
    public final g_2 a;

    public b(g_2 delegate) {
        this.a = delegate;
    }
}
