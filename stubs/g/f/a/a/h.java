/*
 * Stand-in for the callbacks of the BLE library fork under g.f.a.a (not served), under their
 * obfuscated names: a before, b data received, c data sent, d fail, e invalid, f MTU, i success.
 */
package g.f.a.a;

import android.bluetooth.BluetoothDevice;

public final class h {
    private h() {
    }

    public interface a {
        void a(BluetoothDevice device);
    }

    public interface b {
        void a(BluetoothDevice device, com.cqkct.android.ble.data.a data);
    }

    public interface c {
        void a(BluetoothDevice device, com.cqkct.android.ble.data.a data);
    }

    public interface d {
        void a(BluetoothDevice device, int status);
    }

    public interface e {
        void a();
    }

    public interface f {
        void a(BluetoothDevice device, int mtu);
    }

    public interface i {
        void a(BluetoothDevice device);
    }
}
