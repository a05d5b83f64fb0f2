// Stand-in for play services' ConnectionResult.
package e.c.a.d.d;

public final class b {
    public final int errorCode;

    public b(int errorCode) {
        this.errorCode = errorCode;
    }
}
