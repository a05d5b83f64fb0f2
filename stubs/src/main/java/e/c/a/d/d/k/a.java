// Stand-in for play services' Api: names an API a client is built with.
package e.c.a.d.d.k;

public final class a {
    public final String name;

    public a(String name) {
        this.name = name;
    }
}
