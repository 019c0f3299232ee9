/* Stand-in for the BLE library fork's FailCallback (not served). */
package com.cqkct.android.ble.callback;

import android.bluetooth.BluetoothDevice;

public interface FailCallback {
    void onRequestFailed(BluetoothDevice device, int status);
}
