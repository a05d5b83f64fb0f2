// Stand-in for play services' Api: an API a client is built with.
package e.c.a.d.d.k;

public final class a {
}
