/*
 * Collects custom clock dial compatibility info from the watch through a chain of BLE commands and
 * stores the outcome in the BluetoothHelper. This class handles the firmware-info reply, and a
 * non-null reply starts the status query. That query's callback goes on to either the multi-dial
 * query or the background query, and each step has its own callback class that shares this
 * instance as owner. Each callback path ends in one deliverCompatInfo call, which writes the
 * helper's compat-info array under the helper's lock and then runs onDone.
 */
package com.valbelia.bluetooth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppHelper;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.bean.CustomClockDialCompatInfo;
import com.valbelia.bluetooth.conn.ConnectionRequest;
import com.valbelia.bluetooth.conn.LeConnection;
import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.bluetooth.utils.Log;

import sdk.ble.command.Command;
import sdk.ble.command.CommandCallback;
import sdk.ble.command.CommandFactory;
import sdk.ble.command.result.DialStatus;
import sdk.ble.command.result.FirmwareInfo;

import java.util.List;

/**
 * 获取当前表盘兼容信息
 */
public class CompatInfoCallback extends CommandCallback<FirmwareInfo> {

    /**
     * Shared lock and store for the result, and the factory context for the multi-dial and
     * background queries.
     */
    public final BluetoothHelper helper;
    public final LeConnection connection;
    /**
     * Completion hook run after the result is stored, whether that result is null or not.
     */
    public final Runnable onDone;

    public CompatInfoCallback(BluetoothHelper helper, LeConnection connection, Runnable onDone) {
        this.helper = helper;
        this.connection = connection;
        this.onDone = onDone;
    }

    /**
     * A null info clears the whole array. Otherwise a one-element array is created if none exists
     * and its first slot is overwritten, so any later slots of an existing array are kept.
     */
    void deliverCompatInfo(CustomClockDialCompatInfo info) {
        synchronized (helper) {
            if (info == null) {
                helper.setCompatInfos((CustomClockDialCompatInfo[]) null);
            } else {
                if (helper.getCompatInfos() == null) {
                    helper.setCompatInfos(new CustomClockDialCompatInfo[1]);
                }
                helper.getCompatInfos()[0] = info;
            }
        }
        // Runs after the synchronized block ends, so the hook is not called while this thread
        // holds the helper monitor.
        onDone.run();
    }

    /**
     * 获取当前表盘状态信息
     */
    private void queryDialStatus(FirmwareInfo firmware) {
        Command builder = CommandFactory.with(this).customClockDialGetStatus();
        // Each follow-up query is pinned to the connection given at construction and sent at
        // normal priority.
        builder.connection = connection;
        builder.highPriority = false;
        builder.send(new StatusQueryCallback(this, firmware));
    }

    /**
     * 获取多个表盘兼容状态
     */
    void queryDialCompat(FirmwareInfo firmware, DialStatus dialStatus) {
        Command builder = CommandFactory.with(helper).customClockDialGetCompatInfo();
        builder.connection = connection;
        builder.highPriority = false;
        builder.send(new DialCompatCallback(this, firmware, dialStatus));
    }

    /**
     * 获取自定义背景兼容状态
     */
    void queryBackgroundCompat(FirmwareInfo firmware, DialStatus dialStatus) {
        Command builder = CommandFactory.with(helper).customClockDialGetBackgroundCompatInfo();
        builder.connection = connection;
        builder.highPriority = false;
        builder.send(new BackgroundCompatCallback(this, firmware));
    }

    @Override
    public void onFailure(@NonNull BluetoothLeDevice device, @Nullable LeConnection connection,
            @NonNull ConnectionRequest request, @NonNull Throwable t) {
        AppHelper.logThrowable(t, AppHelper.newBuilderFrom("customClockDialGetCompatInfo: getFirmwareInfo: onFailure: "), "BtHelper");
        deliverCompatInfo(null);
    }

    @Override
    public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull LeConnection connection,
            @NonNull ConnectionRequest request, @NonNull List<Packet> queue) {
        Log.w("BtHelper", "customClockDialGetCompatInfo: getFirmwareInfo: onUnsupported");
        // An unsupported firmware query stores a default info, unlike a failure, which stores
        // null.
        deliverCompatInfo(new CustomClockDialCompatInfo());
    }

    @Override
    public void onDone(@NonNull BluetoothLeDevice device, @NonNull LeConnection connection,
            @NonNull ConnectionRequest request, @NonNull List<Packet> queue,
            @Nullable FirmwareInfo info) {
        Log.v("BtHelper", "customClockDialGetCompatInfo: getFirmwareInfo: " + info);
        if (info != null) {
            queryDialStatus(info);
        } else {
            Log.w("BtHelper", "customClockDialGetCompatInfo: getFirmwareInfo: device invalid response");
            deliverCompatInfo(new CustomClockDialCompatInfo());
        }
    }
}
