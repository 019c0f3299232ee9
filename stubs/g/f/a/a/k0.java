/*
 * Stand-in for a request with a timeout in the BLE library fork under g.f.a.a (not served): o is
 * the timeout in ms, n is set once the request has started.
 */
package g.f.a.a;

public class k0 extends l0 {
    public Object n;
    public long o;

    k0(c manager) {
        super(manager);
    }
}
