/* Stand-in for the BLE library fork's ConnectionObserver (not served). */
package com.cqkct.android.ble.observer;

import android.bluetooth.BluetoothDevice;

public interface ConnectionObserver {
    void onDeviceReady(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device, int reason, int status);

    void onDeviceFailedToConnect(BluetoothDevice device, int reason, int status);

    void onDeviceConnecting(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);

    void onDeviceDisconnecting(BluetoothDevice device);
}
