/* Stand-in for the disconnect request of the BLE library fork under g.f.a.a (not served). */
package g.f.a.a;

public class a0_2 extends k0 {
    a0_2(c manager) {
        super(manager);
    }
}
