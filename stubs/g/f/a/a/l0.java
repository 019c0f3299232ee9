/*
 * Stand-in for a request of the BLE library fork under g.f.a.a (not served): a is the manager
 * that runs it (a.a(request) enqueues it), f runs before it, g_4 on success, h_2 on failure and
 * i when the link is gone.
 */
package g.f.a.a;

public class l0 {
    public final c a;
    public h.a f;
    public h.i g_4;
    public h.d h_2;
    public h.e i;

    l0(c manager) {
        this.a = manager;
    }
}
