/* Stand-in for the BLE library fork's BondingObserver (not served). */
package com.cqkct.android.ble.observer;

import android.bluetooth.BluetoothDevice;

public interface BondingObserver {
    void onBondingFailed(BluetoothDevice device);

    void onBondingRequired(BluetoothDevice device);

    void onBonded(BluetoothDevice device);
}
