/*
 * Receives time-change events and, only while the client has notifications enabled, forwards the
 * new time and adjust reason to the server's handler as message 4, so the work runs on that
 * handler's thread instead of the caller's.
 */
package com.mediatek.leprofiles.tip;

import android.os.Message;
import android.util.Log;

/**
 * TimeChangeDispatcher, used to handle callback, and then send message to
 * message thread to handle it.
 *
 */

public class TimeChangeDispatcher implements TimeChangeListener {
    public final CurrentTimeServer mServer;

    public TimeChangeDispatcher(CurrentTimeServer server) {
        mServer = server;
    }

    @Override
    public void onTimeChanged(final long newTime, final int adjustReason) {
        Log.d("CtsGattServer", "onTimeChanged: time = " + newTime + ", adjustReason = "
                + adjustReason);
        if (CurrentTimeServer.isNotifiable(mServer)) {
            Message message = new Message();
            // 4: time changed message
            message.what = 4;
            message.arg1 = adjustReason;
            // The long is boxed to a Long here, and TimeChangeHandler casts it back, so both sides
            // must keep this type.
            message.obj = newTime;
            CurrentTimeServer.getHandler(mServer).sendMessage(message);
        } else {
            Log.d("CtsGattServer", "onTimeChanged, mNotifiable = "
                    + CurrentTimeServer.isNotifiable(mServer));
        }
    }
}
