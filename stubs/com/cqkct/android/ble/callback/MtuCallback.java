/* Stand-in for the BLE library fork's MtuCallback (not served). */
package com.cqkct.android.ble.callback;

import android.bluetooth.BluetoothDevice;

public interface MtuCallback {
    void onMtuChanged(BluetoothDevice device, int mtu);
}
