package com.valbelia.bluetooth;

import androidx.core.util.Consumer;

import com.valbelia.bluetooth.bean.CustomClockDialStatus;

/**
 * Hands the dial status to the callback through the handler. It puts in an empty status when none
 * was set.
 */
public class StatusDispatchRunnable implements Runnable {

                public final BluetoothHelper helper;
                public final Consumer<CustomClockDialStatus> callback;
                public final CustomClockDialStatus[] statuses;
                public final OwnerHandler handler;

                public StatusDispatchRunnable(BluetoothHelper helper,
                        Consumer<CustomClockDialStatus> callback, CustomClockDialStatus[] statuses,
                        OwnerHandler handler) {
                    this.helper = helper;
                    this.callback = callback;
                    this.statuses = statuses;
                    this.handler = handler;
                }

                @Override
                public void run() {
                    // A null callback skips both the default and the handler call.
                    if (callback != null) {
                        if (statuses[0] == null) {
                            // Stored back into the shared array, so the callback never receives
                            // null and later readers see the same object.
                            statuses[0] = new CustomClockDialStatus();
                        }
                        handler.runOnLooper(new ConsumeStatusRunnable(this));
                    }
                }
            }
