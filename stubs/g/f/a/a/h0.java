/*
 * Stand-in for the observers of the BLE library fork under g.f.a.a (not served): b the connection
 * observer (a ready, a disconnected, b failed to connect, c connecting, d connected, f
 * disconnecting) and a the bonding observer (b failed, e required, g bonded).
 */
package g.f.a.a;

import android.bluetooth.BluetoothDevice;

public final class h0 {
    private h0() {
    }

    public interface a {
        void b(BluetoothDevice device);

        void e(BluetoothDevice device);

        void g(BluetoothDevice device);
    }

    public interface b {
        void a(BluetoothDevice device);

        void a(BluetoothDevice device, int reason, int status);

        void b(BluetoothDevice device, int reason, int status);

        void c(BluetoothDevice device);

        void d(BluetoothDevice device);

        void f(BluetoothDevice device);
    }
}
