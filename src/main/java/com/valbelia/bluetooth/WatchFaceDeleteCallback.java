/*
 * Starts the watch-face delete chain. When a connected device of type 1 is reported, it requests
 * the dial id list on that connection and passes the reply to DeleteDialIdCallback. That callback
 * reads this object's index and consumer. Any other outcome reports false right away.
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

public class WatchFaceDeleteCallback implements BluetoothHelper.ConnectCallback {
    public final BluetoothHelper helper;
    /**
     * The raw Consumer gets exactly one Boolean for the whole chain, from this class or from one
     * of the two later callbacks.
     */
    public final Consumer consumer;
    /**
     * A negative index means the last nonzero dial; otherwise it is a position in the list
     * returned by the watch.
     */
    public final int index;

    public WatchFaceDeleteCallback(BluetoothHelper helper, Consumer consumer, int index) {
        this.helper = helper;
        this.consumer = consumer;
        this.index = index;
    }

    @Override
    public void onDeviceUnavailable(@Nullable BluetoothLeDevice device) {
        Log.w("BtHelper", device == null
            ? "watchFaceDeleteBackground: not connect any device"
            : "watchFaceDeleteBackground: not yet connected");
        consumer.accept(false);
    }

    @Override
    public void onDeviceConnected(@NonNull BluetoothLeDevice device, @Nullable LeConnection connection) {
        // Any other device type, or a missing connection, ends the chain with false without
        // sending a command.
        if (device.getDeviceType() == 1
            && connection != null) {
            //取出表盘
            CommandRequest command = Commands.of(this).customClockDialGetDialIdList();
            command.connection = connection;
            command.autoRetry = false;
            command.enqueue(new DeleteDialIdCallback(this));
        }
        else {
            consumer.accept(false);
        }
    }
}
