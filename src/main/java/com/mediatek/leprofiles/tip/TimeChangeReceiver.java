/*
 * Turns the system's time-zone-changed and time-set broadcasts into a numeric reason code, then
 * has DefaultTimeChangeObserver reset its time task and timer through static helpers. It then
 * passes the current wall-clock time and that code to the observer's TimeChangeListener. Every
 * broadcast acts on the observer given to the constructor.
 */
package com.mediatek.leprofiles.tip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * BroadcastReceiver that forwards system time and time zone changes to the observer's listener.
 */
public class TimeChangeReceiver extends BroadcastReceiver {
    public final DefaultTimeChangeObserver observer;

    public TimeChangeReceiver(DefaultTimeChangeObserver observer) {
        this.observer = observer;
    }

    /*
     * Listen for time set and time zone changed broadcasts.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Stays 0 for any other action, and the listener is still called with it.
        int updateReason = 0;

        if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            Log.d("DefaultTimeChangeObserver", "Receive Time Zone Change");
            updateReason = 5;
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            Log.d("DefaultTimeChangeObserver", "Receive Time Set");
            updateReason = 1;
        }

        DefaultTimeChangeObserver.resetTimeTask(observer);
        DefaultTimeChangeObserver.resetTimer(observer);
        long currentTime = System.currentTimeMillis();
        
        DefaultTimeChangeObserver.getTimeChangeListener(observer).onTimeChanged(currentTime, updateReason);
    }
}
