/*
 * Handles the dial status reply in the compat-info chain and picks the next step. Multi-dial
 * support takes priority and sends the multi-dial compatibility query. Failing that, custom
 * background support sends the background query. Otherwise the chain ends with info carrying only
 * the firmware's custom-dial flag.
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
import sdk.ble.command.result.DialStatus;
import sdk.ble.command.result.FirmwareInfo;

import java.util.List;

public class StatusQueryCallback extends CommandCallback<DialStatus> {
        public final CompatInfoCallback owner;
        /**
         * Firmware reply from the first step, forwarded to the next query or used for the fallback
         * info.
         */
        public final FirmwareInfo firmware;

        public StatusQueryCallback(CompatInfoCallback owner, FirmwareInfo firmware) {
            super();
            this.owner = owner;
            this.firmware = firmware;
        }

        @Override
        public void onFailure(@NonNull BluetoothLeDevice device, @Nullable LeConnection connection,
                @NonNull ConnectionRequest request, @NonNull Throwable t) {
            AppHelper.logThrowable(t, AppHelper.newBuilderFrom("customClockDialGetCompatInfo: customClockDialGetStatus: onFailure: "), "BtHelper");
            // Null clears the helper's compat-info array.
            owner.deliverCompatInfo(null);
        }

        @Override
        public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull LeConnection connection,
                @NonNull ConnectionRequest request, @NonNull List<Packet> queue) {
            Log.w("BtHelper", "customClockDialGetCompatInfo: customClockDialGetStatus: onUnsupported");
            owner.deliverCompatInfo(new CustomClockDialCompatInfo(firmware.customClockDialSupported));
        }

        @Override
        public void onDone(@NonNull BluetoothLeDevice device, @NonNull LeConnection connection,
                @NonNull ConnectionRequest request, @NonNull List<Packet> queue,
                @Nullable DialStatus status) {
            Log.v("BtHelper", "customClockDialGetCompatInfo: customClockDialGetStatus: " + status);
            if (status != null) {
                // Checked before the background flag, so a status with both flags set goes only to
                // the multi-dial query, which still receives the background flag through the
                // status.
                if (status.multiDialSupported) {
                    owner.queryDialCompat(firmware, status);
                    // Return skips the fallback delivery, because the next query's callback
                    // delivers the result.
                    return;
                }
                if (status.customBackgroundSupported) {
                    owner.queryBackgroundCompat(firmware, status);
                    return;
                }
            } else {
                Log.w("BtHelper", "customClockDialGetCompatInfo: customClockDialGetStatus: device invalid response");
            }
            // Reached when the status is null or when it has neither flag set.
            owner.deliverCompatInfo(new CustomClockDialCompatInfo(firmware.customClockDialSupported));
        }
    }
