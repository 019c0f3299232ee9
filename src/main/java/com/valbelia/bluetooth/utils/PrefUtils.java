/*
 * Stores the last connected watch's address and name in the private "valbelia_bluetooth"
 * preferences file.
 */
package com.valbelia.bluetooth.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * The link's own preferences.
 */
public final class PrefUtils {
    private PrefUtils() {
    }

    /** The watch last connected. */
    public static void saveDevice(Context context, BluetoothDevice device) {
        // apply saves in the background; each call overwrites both keys.
        context.getSharedPreferences("valbelia_bluetooth", Context.MODE_PRIVATE).edit()
                .putString("device_address", device.getAddress()).putString("device_name", device.getName()).apply();
    }
}
