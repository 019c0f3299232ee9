/* Stand-in for the BLE library fork's DataReceivedCallback (not served). */
package com.cqkct.android.ble.callback;

import android.bluetooth.BluetoothDevice;

import com.cqkct.android.ble.data.Data;

public interface DataReceivedCallback {
    void onDataReceived(BluetoothDevice device, Data data);
}
