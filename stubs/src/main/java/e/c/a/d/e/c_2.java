// Stand-in for play services' ObjectWrapper: wraps an object handed to a delegate.
package e.c.a.d.e;

public final class c_2 {
    public final Object a;

    public c_2(Object object) {
        this.a = object;
    }
}
