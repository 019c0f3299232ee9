/*
 * Stand-in for the connect request of the BLE library fork (not served): preferredPhy is the PHY,
 * autoConnect connects in the background.
 */
package com.cqkct.android.ble;

import android.bluetooth.BluetoothDevice;

public class ConnectRequest extends TimeoutableRequest {
    final BluetoothDevice device;
    public int preferredPhy;
    public boolean autoConnect;

    ConnectRequest(BleManager manager, BluetoothDevice device) {
        super(manager);
        this.device = device;
    }
}
