/* Stand-in for the BLE library fork's BeforeCallback (not served). */
package com.cqkct.android.ble.callback;

import android.bluetooth.BluetoothDevice;

public interface BeforeCallback {
    void onRequestStarted(BluetoothDevice device);
}
