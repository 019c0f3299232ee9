/*
 * Starts bonding by delegating to the platform's BluetoothDevice.createBond and handing back its
 * boolean; a null device throws NullPointerException.
 */
package com.valbelia.bluetooth.utils;

import android.bluetooth.BluetoothDevice;

/**
 * Bonding with a watch.
 */
public final class BondUtils {
    private BondUtils() {
    }

    public static boolean createBond(BluetoothDevice device) {
        return device.createBond();
    }
}
