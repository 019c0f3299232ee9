package com.valbelia.bluetooth;

import android.bluetooth.BluetoothDevice;

/** The KCT session of the stored watch. */
public class KCTBluetoothManager {
    private static final KCTBluetoothManager INSTANCE = new KCTBluetoothManager();

    public static KCTBluetoothManager getInstance() {
        return INSTANCE;
    }

    /** Forgets the phone's bond with the watch. */
    public void unPair(BluetoothDevice device) {
        if (device.getBondState() != BluetoothDevice.BOND_NONE) {
            device.removeBond();
        }
    }
}
