/*
 * Stand-in for RxPermissions' Permission: a_4 the name, b granted, c whether a rationale
 * should be shown.
 */
package g.w.a;

public class Permission {
    public final String a_4;
    public final boolean b;
    public final boolean c;

    public Permission(String name, boolean granted, boolean rationale) {
        this.a_4 = name;
        this.b = granted;
        this.c = rationale;
    }
}
