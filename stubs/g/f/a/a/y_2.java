/*
 * Stand-in for the connect request of the BLE library fork under g.f.a.a (not served): s is the
 * PHY, u connects in the background (autoConnect).
 */
package g.f.a.a;

import android.bluetooth.BluetoothDevice;

public class y_2 extends k0 {
    final BluetoothDevice device;
    public int s;
    public boolean u;

    y_2(c manager, BluetoothDevice device) {
        super(manager);
        this.device = device;
    }
}
