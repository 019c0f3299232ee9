/*
 * Stand-in for the MTU request of the BLE library fork under g.f.a.a (not served): n hears the
 * MTU the link agreed.
 */
package g.f.a.a;

public class c0_2 extends l0 {
    final int mtu;
    public h.f n;

    c0_2(c manager, int mtu) {
        super(manager);
        this.mtu = mtu;
    }
}
