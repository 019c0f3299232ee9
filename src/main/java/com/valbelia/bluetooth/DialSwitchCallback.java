/*
 * Handles the reply to the dial switch command sent by DialIdListCallback. It ends the switch flow
 * by passing a boolean to the callback of the WatchFaceSwitchCallback reached through
 * dialIdList.owner. Failure and unsupported replies report false, and a reply reports true only
 * when its result equals 1.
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

import sdk.ble.command.CommandCallback;

import java.util.List;

public class DialSwitchCallback extends CommandCallback<Integer> {
        /**
         * Link back to the previous step, used to reach the watch face index for logs and the
         * final callback.
         */
        public final DialIdListCallback dialIdList;
        /**
         * Id being switched to, taken from the list at the watch face index; it is read here only
         * for log messages.
         */
        public final int dialId;

        public DialSwitchCallback(DialIdListCallback dialIdList, int dialId) {
            super();
            this.dialIdList = dialIdList;
            this.dialId = dialId;
        }

        @Override
        public void onFailure(@NonNull BluetoothLeDevice device, @Nullable LeConnection connection,
                @NonNull ConnectionRequest request, @NonNull Throwable t) {
            Log.w("BtHelper", AppHelper.newBuilderFrom("watchFaceSwitchTo(").append(dialIdList.owner.watchFaceIndex).append("): customClockDialGetDialIdList: onDone: customClockDialSwitchTo(").append(dialId).append("): onFailure: ").append(Utils.throwableToString(t)).toString());
            dialIdList.owner.callback.accept(false);
        }

        @Override
        public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull LeConnection connection,
                @NonNull ConnectionRequest request, @NonNull List<Packet> queue) {
            Log.w("BtHelper", AppHelper.newBuilderFrom("watchFaceSwitchTo(").append(dialIdList.owner.watchFaceIndex).append("): customClockDialGetDialIdList: onDone: customClockDialSwitchTo(").append(dialId).append("): onUnsupported").toString());
            dialIdList.owner.callback.accept(false);
        }

        @Override
        public void onDone(@NonNull BluetoothLeDevice device, @NonNull LeConnection connection,
                @NonNull ConnectionRequest request, @NonNull List<Packet> queue,
                @Nullable Integer result) {
            Log.v("BtHelper", AppHelper.newBuilderFrom("watchFaceSwitchTo(").append(dialIdList.owner.watchFaceIndex).append("): customClockDialGetDialIdList: onDone: customClockDialSwitchTo(").append(dialId).append("): ").append(result).toString());
            // The null check comes first because comparing a null Integer with 1 would unbox it
            // and throw a NullPointerException. Any value other than 1, such as 0 or 2, also
            // reports false.
            dialIdList.owner.callback.accept(result != null && result == 1);
        }
    }
