/* Stand-in for Play services' sign-in mode table (not served): mode n gives a_4[n - 1]. */
package g.k.a.b.b.a.h;

public final class g_2 {
    public static final int[] a_4 = {1, 2, 3};
}
