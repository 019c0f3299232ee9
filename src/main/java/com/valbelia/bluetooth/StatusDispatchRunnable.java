package com.valbelia.bluetooth;

import androidx.core.util.Consumer;

import com.valbelia.bluetooth.bean.CustomClockDialStatus;

/**
 * Hands the dial status to the callback through the holder. It puts in an empty status when none
 * was set.
 */
public class StatusDispatchRunnable implements Runnable {

                public final BluetoothHelper helper;
                public final Consumer<CustomClockDialStatus> callback;
                public final CustomClockDialStatus[] statuses;
                public final DialStatusHolder holder;

                public StatusDispatchRunnable(BluetoothHelper helper,
                        Consumer<CustomClockDialStatus> callback, CustomClockDialStatus[] statuses,
                        DialStatusHolder holder) {
                    this.helper = helper;
                    this.callback = callback;
                    this.statuses = statuses;
                    this.holder = holder;
                }

                @Override
                public void run() {
                    // A null callback skips both the default and the holder call.
                    if (callback != null) {
                        if (statuses[0] == null) {
                            // Stored back into the shared array, so the callback never receives
                            // null and later readers see the same object.
                            statuses[0] = new CustomClockDialStatus();
                        }
                        holder.runWithStatus(new ConsumeStatusRunnable(this));
                    }
                }
            }
