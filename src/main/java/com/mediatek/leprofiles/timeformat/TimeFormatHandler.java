/*
 * Handler for TimeFormatObserver, bound to the Looper of the thread that constructs it.
 */
package com.mediatek.leprofiles.timeformat;

import android.os.Handler;

public class TimeFormatHandler extends Handler {
    private final TimeFormatGattServer server;
    public TimeFormatHandler(TimeFormatGattServer server) {
        this.server = server;
    }
}
