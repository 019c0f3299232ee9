/*
 * Listener interface for status codes, a connected device and received byte arrays.
 */
package app.bluetooth.command;

import android.bluetooth.BluetoothDevice;

public interface BluetoothCallback {

    void onStatus(int status);

    void onConnectDevice(BluetoothDevice bluetoothDevice);

    void onCommand_d2a(byte[] bytes);

}
