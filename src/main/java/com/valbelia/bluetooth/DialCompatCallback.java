/*
 * Handles the reply to the multi-dial compatibility query, which StatusQueryCallback sends when
 * the status reports multi-dial support, and turns it into one deliverCompatInfo call on the
 * owner. A failure delivers null. An unsupported reply or a null result delivers info carrying
 * only the firmware's custom-dial flag, and a result produces full info.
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

import sdk.ble.command.CommandCallback;
import sdk.ble.command.result.DialCompatInfo;
import sdk.ble.command.result.DialStatus;
import sdk.ble.command.result.FirmwareInfo;

import java.util.List;

public class DialCompatCallback extends CommandCallback<DialCompatInfo> {
        public final CompatInfoCallback owner;
        /**
         * Firmware reply from the chain's first step and the source of the custom-dial flag in
         * every non-null outcome.
         */
        public final FirmwareInfo firmware;
        /**
         * Status from the previous step; only its custom-background flag is read, and only in the
         * success case.
         */
        public final DialStatus dialStatus;

        public DialCompatCallback(CompatInfoCallback owner, FirmwareInfo firmware, DialStatus dialStatus) {
            super();
            this.owner = owner;
            this.firmware = firmware;
            this.dialStatus = dialStatus;
        }

        @Override
        public void onFailure(@NonNull BluetoothLeDevice device, @Nullable LeConnection connection,
                @NonNull ConnectionRequest request, @NonNull Throwable t) {
            AppHelper.logThrowable(t, AppHelper.newBuilderFrom("customClockDialGetCompatInfo: customClockDialGetCompatInfo: onFailure: "), "BtHelper");
            // Null clears the helper's compat-info array.
            owner.deliverCompatInfo(null);
        }

        @Override
        public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull LeConnection connection,
                @NonNull ConnectionRequest request, @NonNull List<Packet> queue) {
            Log.w("BtHelper", "customClockDialGetCompatInfo: customClockDialGetCompatInfo: onUnsupported");
            owner.deliverCompatInfo(new CustomClockDialCompatInfo(firmware.customClockDialSupported));
        }

        @Override
        public void onDone(@NonNull BluetoothLeDevice device, @NonNull LeConnection connection,
                @NonNull ConnectionRequest request, @NonNull List<Packet> queue,
                @Nullable DialCompatInfo info) {
            Log.v("BtHelper", "customClockDialGetCompatInfo: customClockDialGetCompatInfo: " + info);
            CustomClockDialCompatInfo r;
            // Full info passes true after the firmware flag, then the status's custom-background
            // flag, then the device's width, height and maximum dial count;
            // BackgroundCompatCallback supplies no dial count.
            if (info != null) {
                r = new CustomClockDialCompatInfo(
                        firmware.customClockDialSupported, true,
                        dialStatus.customBackgroundSupported, info.width, info.height, info.maxDialCount);
            } else {
                Log.w("BtHelper", "customClockDialGetCompatInfo: customClockDialGetCompatInfo: device invalid response");
                r = new CustomClockDialCompatInfo(firmware.customClockDialSupported);
            }
            owner.deliverCompatInfo(r);
        }
    }
