/*
 * Handles the dial id list reply in the switch-to-watch-face flow. It picks the id at the owner's
 * watchFaceIndex and sends a switch command for it, and DialSwitchCallback reports the reply to
 * that command. Any outcome other than sending that command reports false through the owner's
 * callback.
 */
package com.valbelia.bluetooth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppHelper;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.ConnectionRequest;
import com.valbelia.bluetooth.conn.LeConnection;
import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.Utils;

import sdk.ble.command.Command;
import sdk.ble.command.CommandCallback;
import sdk.ble.command.CommandFactory;
import sdk.ble.command.result.DialIdList;

import java.util.List;

public class DialIdListCallback extends CommandCallback<DialIdList> {
        /**
         * Supplies watchFaceIndex, the position in the dial id list, and the boolean callback that
         * ends the flow.
         */
        public final WatchFaceSwitchCallback owner;

        public DialIdListCallback(WatchFaceSwitchCallback owner) {
            super();
            this.owner = owner;
        }

        @Override
        public void onFailure(@NonNull BluetoothLeDevice device, @Nullable LeConnection connection, @NonNull ConnectionRequest request, @NonNull Throwable t) {
            Log.w("BtHelper", AppHelper.newBuilderFrom("watchFaceSwitchTo(").append(owner.watchFaceIndex).append("): customClockDialGetDialIdList: onFailure: ").append(Utils.throwableToString(t)).toString());
            owner.callback.accept(false);
        }

        @Override
        public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull LeConnection connection, @NonNull ConnectionRequest request, @NonNull List<Packet> queue) {
            Log.w("BtHelper", AppHelper.newBuilderFrom("watchFaceSwitchTo(").append(owner.watchFaceIndex).append("): customClockDialGetDialIdList: onUnsupported").toString());
            owner.callback.accept(false);
        }

        @Override
        public void onDone(@NonNull BluetoothLeDevice device, @NonNull LeConnection connection, @NonNull ConnectionRequest request, @NonNull List<Packet> queue, @Nullable DialIdList result) {
            Log.v("BtHelper", AppHelper.newBuilderFrom("watchFaceSwitchTo(").append(owner.watchFaceIndex).append("): customClockDialGetDialIdList: onDone: ").append(result).toString());
            if (result != null) {
                int[] dialIds = result.dialIds;
                // The list must be longer than the index; for example, ids {5, 0, 7} with index 3
                // fall through to false.
                if (dialIds != null && dialIds.length > owner.watchFaceIndex) {
                    int targetDialId = dialIds[owner.watchFaceIndex];
                    // An id of 0 is not switched to. With ids {5, 0, 7}, index 1 gives 0 and
                    // reports false, while index 2 switches to dial 7.
                    if (targetDialId != 0) {
                        Command builder = CommandFactory.with(this).customClockDialSwitchTo(targetDialId);
                        builder.connection = connection;
                        builder.highPriority = false;
                        builder.send(new DialSwitchCallback(this, targetDialId));
                        // Returning skips the false report below and leaves the single answer to
                        // DialSwitchCallback.
                        return;
                    }
                }
            }
            owner.callback.accept(false);
        }
    }
