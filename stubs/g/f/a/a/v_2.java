/*
 * Stand-in for the write request of the BLE library fork under g.f.a.a (not served): n hears the
 * bytes once they are written.
 */
package g.f.a.a;

import android.bluetooth.BluetoothGattCharacteristic;

public class v_2 extends l0 {
    final BluetoothGattCharacteristic characteristic;
    final byte[] value;
    public h.c n;

    v_2(c manager, BluetoothGattCharacteristic characteristic, byte[] value) {
        super(manager);
        this.characteristic = characteristic;
        this.value = value;
    }
}
