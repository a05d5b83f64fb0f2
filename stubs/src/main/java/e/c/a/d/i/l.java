// Stand-in for Google Maps' listener wrapper handed to the map delegate.
package e.c.a.d.i;

public final class l {
    public l(b.b_2 listener) {
    }
}
