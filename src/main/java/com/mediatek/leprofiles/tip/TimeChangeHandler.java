/*
 * Runs time-change messages queued by TimeChangeDispatcher on this handler's looper, unpacking the
 * new time from obj and the adjust reason from arg1 and passing both to the server's
 * handleTimeChanged.
 */
package com.mediatek.leprofiles.tip;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * TimeChangeHandler, used to handle inner message pass by dispatcher.
 *
 */

public class TimeChangeHandler extends Handler {
    public final CurrentTimeServer mServer;

    public TimeChangeHandler(CurrentTimeServer server) {
        mServer = server;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // 4: time changed message
        case 4:
            Log.d("CtsGattServer", "MSG_ON_TIME_CHANGED");
            long newTime = (Long) msg.obj;
            int adjustReason = msg.arg1;

            CurrentTimeServer.handleTimeChanged(mServer, newTime, adjustReason);
            break;

        default:
            Log.e("CtsGattServer", "mHanderThread, unknown message type");
            break;
        }
    }
}
