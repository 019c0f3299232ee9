/*
 * Stand-in for the write request of the BLE library fork (not served): dataSentCallback hears the
 * bytes once they are written.
 */
package com.cqkct.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.cqkct.android.ble.callback.DataSentCallback;

public class WriteRequest extends Request {
    final BluetoothGattCharacteristic characteristic;
    final byte[] value;
    public DataSentCallback dataSentCallback;

    WriteRequest(BleManager manager, BluetoothGattCharacteristic characteristic, byte[] value) {
        super(manager);
        this.characteristic = characteristic;
        this.value = value;
    }
}
