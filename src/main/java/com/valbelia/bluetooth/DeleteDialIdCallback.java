/*
 * Takes the dial id list read from the watch and picks one dial according to parent.index. It then
 * either answers parent.consumer directly or sends a delete command on the same connection, with
 * DeleteDialCallback receiving the reply. Every path in this class either calls the consumer once
 * or hands off to DeleteDialCallback, which also calls it once. Empty slots are marked by id 0 and
 * count as already deleted.
 */
package com.valbelia.bluetooth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.ConnectionRequest;
import com.valbelia.bluetooth.conn.LeConnection;
import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.Utils;

import sdk.ble.core.CommandRequest;
import sdk.ble.core.Commands;
import sdk.ble.core.ResultCallback;
import sdk.ble.core.model.DialIdList;

import java.util.List;

public class DeleteDialIdCallback extends ResultCallback<DialIdList> {
    public final WatchFaceDeleteCallback parent;

    public DeleteDialIdCallback(WatchFaceDeleteCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDone(@NonNull BluetoothLeDevice device, @NonNull LeConnection connection, @NonNull ConnectionRequest request, @NonNull List<Packet> packets, @Nullable DialIdList result) {
        Log.v("BtHelper", new StringBuilder("watchFaceDelete(")
            .append(parent.index).append("): customClockDialGetDialIdList: onDone: ").append(result)
            .toString());
        // A null list or a null id array both fall through to the false answer at the end of the
        // method.
        if (result != null) {
            int[] dialIds = result.dialIds;
            if (dialIds != null) {
                // Only non-negative indexes can fail here, since length is never below zero; for
                // example, 3 ids with index 3 gives false, while index -1 passes.
                if (dialIds.length <= parent.index) {
                    //索引超出，终止之
                    parent.consumer.accept(false);
                    return;
                }
                int dialId = 0;
                // A negative index selects the last nonzero id, because the loop keeps
                // overwriting; for example, [5, 0, 9, 0] gives 9. If every id is 0, or the array
                // is empty, dialId stays 0.
                if (parent.index < 0) {
                    //获取最后一个
                    for (int id : dialIds) {
                        if (id != 0) {
                            dialId = id;
                        }
                    }
                }
                else {
                    //获取指定索引
                    dialId = dialIds[parent.index];
                }
                // An explicitly indexed 0 slot also lands here, so deleting an empty position
                // reports success without contacting the watch.
                if (dialId == 0) {
                    //空表盘删除结果总是true
                    parent.consumer.accept(true);
                    return;
                }
                // The delete is bound to the same connection the list came from, so it targets the
                // same device, and autoRetry is turned off.
                CommandRequest command = Commands.of(this).customClockDialDeleteDial(dialId);
                command.connection = connection;
                command.autoRetry = false;
                command.enqueue(new DeleteDialCallback(this, dialId));
                return;
            }
        }
        //终止之
        parent.consumer.accept(false);
    }

    @Override
    public void onFailure(@NonNull BluetoothLeDevice device, @Nullable LeConnection connection, @NonNull ConnectionRequest request, @NonNull Throwable t) {
        Log.w("BtHelper", new StringBuilder("watchFaceDelete(")
            .append(parent.index).append("): customClockDialGetDialIdList: onFailure: ")
            .append(Utils.describeError(t))
            .toString());
        //终止之
        parent.consumer.accept(false);
    }

    @Override
    public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull LeConnection connection, @NonNull ConnectionRequest request, @NonNull List<Packet> packets) {
        Log.w("BtHelper", new StringBuilder("watchFaceDelete(")
            .append(parent.index).append("): customClockDialGetDialIdList: onUnsupported")
            .toString());
        //终止之
        parent.consumer.accept(false);
    }
}
