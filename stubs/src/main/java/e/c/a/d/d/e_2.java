// Stand-in for the play-services availability class: its client version constant.
package e.c.a.d.d;

public final class e_2 {
    public static final int e_4 = 12451000;
}
