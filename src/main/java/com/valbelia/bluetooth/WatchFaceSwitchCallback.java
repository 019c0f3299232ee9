/*
 * Starts a watch-face switch. When a connected device of type 1 is reported, it requests the dial
 * id list on that connection with autoRetry off and passes the reply to a DialIdListCallback built
 * from this object. An unavailable device, another device type or a missing connection reports
 * false to the consumer right away.
 */
package com.valbelia.bluetooth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.LeConnection;
import com.valbelia.bluetooth.utils.Log;

import sdk.ble.core.CommandRequest;
import sdk.ble.core.Commands;

public class WatchFaceSwitchCallback implements BluetoothHelper.ConnectCallback {
    public final BluetoothHelper helper;
    public final Consumer callback;
    /**
     * Not read inside this class; it is kept on the instance that is passed to DialIdListCallback.
     */
    public final int watchFaceIndex;

    public WatchFaceSwitchCallback(BluetoothHelper helper, Consumer consumer, int index) {
        this.helper = helper;
        this.callback = consumer;
        this.watchFaceIndex = index;
    }

    @Override
    public void onDeviceUnavailable(@Nullable BluetoothLeDevice device) {
        Log.w("BtHelper", device == null
            ? "watchFaceSwitchTo: not connect any device"
            : "watchFaceSwitchTo: not yet connected");
        callback.accept(false);
    }

    @Override
    public void onDeviceConnected(@NonNull BluetoothLeDevice device, @Nullable LeConnection connection) {
        // Both conditions must hold; otherwise the consumer gets false and no command is queued.
        if (device.getDeviceType() == 1
            && connection != null) {
            //取出表盘
            CommandRequest command = Commands.of(this).customClockDialGetDialIdList();
            command.connection = connection;
            command.autoRetry = false;
            command.enqueue(new DialIdListCallback(this));
        }
        else {
            callback.accept(false);
        }
    }
}
