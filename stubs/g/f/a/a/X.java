/*
 * Stand-in for the value-changed callback holder of the BLE library fork under g.f.a.a (not
 * served): a hears each notification of its characteristic.
 */
package g.f.a.a;

public class X {
    public h.b a;
}
