// Stand-in for Google Maps' listener wrapper handed to the map delegate.
package e.c.a.d.i;

public final class l {
    public final b.b_2 a;

    public l(b.b_2 listener) {
        this.a = listener;
    }
}
