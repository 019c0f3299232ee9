/*
 * Handles the reply to the custom background compatibility query, which is the last step of the
 * compat-info chain started by CompatInfoCallback. Each outcome becomes a single deliverCompatInfo
 * call on the owner. A failure delivers null. An unsupported reply or a missing result delivers
 * info built from the firmware flag alone. A real result adds the background size.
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
import sdk.ble.command.result.BackgroundCompatInfo;
import sdk.ble.command.result.FirmwareInfo;

import java.util.List;

public class BackgroundCompatCallback extends CommandCallback<BackgroundCompatInfo> {
        /**
         * Receives the final result; its deliverCompatInfo stores the info in the helper and then
         * runs the completion runnable.
         */
        public final CompatInfoCallback owner;
        /**
         * Firmware reply from the first step, kept so every outcome can still report the
         * firmware's custom-dial flag.
         */
        public final FirmwareInfo firmware;

        public BackgroundCompatCallback(CompatInfoCallback owner, FirmwareInfo firmware) {
            super();
            this.owner = owner;
            this.firmware = firmware;
        }

        @Override
        public void onFailure(@NonNull BluetoothLeDevice device, @Nullable LeConnection connection,
                @NonNull ConnectionRequest request, @NonNull Throwable t) {
            // Failure passes null, which clears the helper's compat-info array instead of storing
            // a partial entry.
            AppHelper.logThrowable(t, AppHelper.newBuilderFrom("customClockDialGetCompatInfo: customClockDialGetBackgroundCompatInfo: onFailure: "), "BtHelper");
            owner.deliverCompatInfo(null);
        }

        @Override
        public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull LeConnection connection,
                @NonNull ConnectionRequest request, @NonNull List<Packet> queue) {
            Log.w("BtHelper", "customClockDialGetCompatInfo: customClockDialGetBackgroundCompatInfo: onUnsupported");
            owner.deliverCompatInfo(new CustomClockDialCompatInfo(firmware.customClockDialSupported));
        }

        @Override
        public void onDone(@NonNull BluetoothLeDevice device, @NonNull LeConnection connection,
                @NonNull ConnectionRequest request, @NonNull List<Packet> queue,
                @Nullable BackgroundCompatInfo bkg) {
            Log.v("BtHelper", "customClockDialGetCompatInfo: customClockDialGetBackgroundCompatInfo: " + bkg);
            CustomClockDialCompatInfo r;
            // With a result, the two flags after the firmware flag are false then true, the
            // reverse of DialCompatCallback's true first flag, and the device's width and height
            // are added.
            if (bkg != null) {
                r = new CustomClockDialCompatInfo(
                        firmware.customClockDialSupported, false, true, bkg.width, bkg.height);
            } else {
                Log.w("BtHelper", "customClockDialGetCompatInfo: customClockDialGetBackgroundCompatInfo: device invalid response");
                r = new CustomClockDialCompatInfo(firmware.customClockDialSupported);
            }
            owner.deliverCompatInfo(r);
        }
    }
