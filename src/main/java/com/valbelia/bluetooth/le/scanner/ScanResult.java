/*
 * Wraps one BluetoothDevice, fixed at construction, and hands it back as stored.
 */
package com.valbelia.bluetooth.le.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * A watch found by a scan.
 */
public class ScanResult {
    private final BluetoothDevice device;

    public ScanResult(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
