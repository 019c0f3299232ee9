/*
 * Handles the reply to one dial-delete command in the watch-face delete chain. Each outcome logs
 * under the "BtHelper" tag with the parent's index and the dial id. It then reports one boolean to
 * the consumer reached through owner.parent. Failure and unsupported replies report false. A
 * completed reply reports true only when the device answers with exactly 1.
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

import sdk.ble.core.ResultCallback;

import java.util.List;

    public class DeleteDialCallback extends ResultCallback<Integer> {
        /**
         * Only used to reach owner.parent, whose index is logged and whose consumer receives the
         * final boolean.
         */
        public final DeleteDialIdCallback owner;
        /**
         * The nonzero id chosen by DeleteDialIdCallback; it appears only in log lines, because the
         * command already carries it.
         */
        public final int dialId;

        public DeleteDialCallback(DeleteDialIdCallback owner , int dialId) {
            this.owner = owner;
            this.dialId = dialId;
        }

        @Override
        public void onFailure(@NonNull BluetoothLeDevice device, @Nullable LeConnection connection, @NonNull ConnectionRequest request, @NonNull Throwable t) {
            // The connection may be null on failure, so nothing here touches it; the error is only
            // described in the log.
            Log.w("BtHelper", new StringBuilder("watchFaceDelete(")
                .append(owner.parent.index).append("): customClockDialGetDialIdList: onDone: customClockDialDeleteDial(")
                .append(dialId).append("): onFailure: ").append(Utils.describeError(t))
                .toString());
            //终止之
            owner.parent.consumer.accept(false);
        }

        @Override
        public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull LeConnection connection, @NonNull ConnectionRequest request, @NonNull List<Packet> packets) {
            Log.w("BtHelper", new StringBuilder("watchFaceDelete(")
                .append(owner.parent.index).append("): customClockDialGetDialIdList: onDone: customClockDialDeleteDial(")
                .append(dialId).append("): onUnsupported")
                .toString());
            //终止之
            owner.parent.consumer.accept(false);
        }

        @Override
        public void onDone(@NonNull BluetoothLeDevice device, @NonNull LeConnection connection, @NonNull ConnectionRequest request, @NonNull List<Packet> packets, @Nullable Integer result) {
            Log.v("BtHelper", new StringBuilder("watchFaceDelete(")
                .append(owner.parent.index).append("): customClockDialGetDialIdList: onDone: customClockDialDeleteDial(")
                .append(dialId).append("): ").append(result)
                .toString());
            // The null check runs first, so unboxing for the comparison cannot throw; for example,
            // result 1 gives true, while 0, 2 or null give false.
            owner.parent.consumer.accept(result == null || result != 1 ? false : true);
        }
    }
