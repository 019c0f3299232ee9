/*
 * Wraps a platform BluetoothDevice with an mtk flag fixed by whoever creates it. Every other
 * capability answer is a constant, so all instances report type 1, handshake and commands
 * supported, no bond needed first, and never DFU mode.
 */
package com.valbelia.bluetooth.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A watch of the KCT link and what its kind allows: type 1 takes commands over LE, with the
 * handshake, and needs no bond first; an MTK watch links through the MediaTek wearable SDK.
 */
public class BluetoothLeDevice {
    private final BluetoothDevice device;
    private final boolean mtk;

    public BluetoothLeDevice(BluetoothDevice device, boolean mtk) {
        this.device = device;
        this.mtk = mtk;
    }

    public boolean isMtkCategory() {
        return mtk;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getDeviceType() {
        return 1;
    }

    public boolean shouldPairBeforeConnectGatt() {
        return false;
    }

    public boolean isHandshakeSupported() {
        return true;
    }

    public boolean isDfuMode() {
        return false;
    }

    public boolean isCommandSupported() {
        return true;
    }
}
