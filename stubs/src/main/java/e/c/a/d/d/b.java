// Stand-in for play services' ConnectionResult (the local client never fails to connect).
package e.c.a.d.d;

public final class b {
}
