/* Stand-in for the BLE library fork's DataSentCallback (not served). */
package com.cqkct.android.ble.callback;

import android.bluetooth.BluetoothDevice;

import com.cqkct.android.ble.data.Data;

public interface DataSentCallback {
    void onDataSent(BluetoothDevice device, Data data);
}
