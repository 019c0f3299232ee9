/*
 * When run, opens a direct GATT connection (autoConnect false) to the stored device, using the
 * link's context, gattCallback and transport 2, and stores the returned BluetoothGatt on the link.
 */
package app.bluetooth.ble;

import android.bluetooth.BluetoothDevice;

/** Opens the GATT connection to a bonded device. */
public class DelayedConnectTask implements Runnable {
    private final BleBluetooth bleBluetooth;
    private final BluetoothDevice device;

    public DelayedConnectTask(BleBluetooth bleBluetooth, BluetoothDevice device) {
        this.bleBluetooth = bleBluetooth;
        this.device = device;
    }

    @Override
    public void run() {
        bleBluetooth.bluetoothGatt = device.connectGatt(bleBluetooth.context, false, bleBluetooth.gattCallback, 2);
    }
}
