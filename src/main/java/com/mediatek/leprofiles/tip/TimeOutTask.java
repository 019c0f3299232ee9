/*
 * A TimerTask that reports the current wall-clock time, with reason 9, to the TimeChangeListener
 * of the observer given at construction each time it runs.
 */
package com.mediatek.leprofiles.tip;

import android.util.Log;

import java.util.TimerTask;

public class TimeOutTask extends TimerTask {

    public final DefaultTimeChangeObserver observer;

    public TimeOutTask(DefaultTimeChangeObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        Log.v("DefaultTimeChangeObserver", "TimeTask timeout, DST Offset");        
        long currentTime = System.currentTimeMillis();

        // 9: DST offset change
        DefaultTimeChangeObserver.getTimeChangeListener(observer).onTimeChanged(currentTime, 9);
    }
}
