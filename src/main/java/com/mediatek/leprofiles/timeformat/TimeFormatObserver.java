package com.mediatek.leprofiles.timeformat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

/**
 * On a change to the system 12/24-hour setting, updates the server cache and notifies the
 * connected client.
 */
public class TimeFormatObserver extends ContentObserver {
    private static final String TAG = "TimeFormatGattServer";

    private final TimeFormatGattServer server;

    public TimeFormatObserver(TimeFormatGattServer server, Handler handler) {
        super(handler);
        this.server = server;
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.d(TAG, "onChange, " + selfChange);
        int format = server.getSystemTimeFormat();
        int cachedFormat = server.getCachedTimeFormat();
        // Only a real change updates the cache; repeat callbacks with the same setting do nothing.
        if (format != cachedFormat) {
            Log.d(TAG, "onChange(), notify format: " + format);
            server.setTimeFormat(format);
            // The cache is updated even when no notification is sent, so later reads still return
            // the new format.
            // The device is read once, as a client may disconnect on another thread meanwhile.
            BluetoothDevice device = server.getConnectedDevice();
            if (server.isNotifyEnabled() && device != null
                    && server.getTimeFormatCharacteristic() != null) {
                server.getTimeFormatCharacteristic().setValue(
                        server.getCachedTimeFormat(), BluetoothGattCharacteristic.FORMAT_UINT8,
                        0);
                // Needs the gatt server to be set. false sends a notification rather than an
                // indication.
                server.getGattServer().notifyCharacteristicChanged(
                        device,
                        server.getTimeFormatCharacteristic(), false);
            }
        }
    }
}
