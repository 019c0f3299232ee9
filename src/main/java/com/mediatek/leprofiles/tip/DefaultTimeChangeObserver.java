/*
 * Turns system time events into calls on the listener it was given. The constructor registers a
 * receiver for time-set and zone-change broadcasts and arms a one-shot timer for the zone's next
 * offset transition. The static helpers let the receiver and task reach the listener and re-arm
 * the timer. Re-arming must call resetTimeTask before resetTimer.
 */
package com.mediatek.leprofiles.tip;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.time.Instant;
import java.time.ZoneId;
import java.time.zone.ZoneOffsetTransition;
import java.util.Date;
import java.util.Timer;

/**
 * Tells its listener when the phone's time or time zone is set (TimeChangeReceiver), and when
 * daylight saving next begins or ends (TimeOutTask).
 */
public class DefaultTimeChangeObserver {
    private final TimeChangeListener listener;
    private Timer timer;
    private TimeOutTask task;

    public DefaultTimeChangeObserver(Context context, TimeChangeListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(new TimeChangeReceiver(this), filter);
        // The task must exist before resetTimer schedules it.
        resetTimeTask(this);
        resetTimer(this);
    }

    public static TimeChangeListener getTimeChangeListener(DefaultTimeChangeObserver o) {
        return o.listener;
    }

    public static void resetTimeTask(DefaultTimeChangeObserver o) {
        // A TimerTask can be scheduled only once, so every new schedule needs a fresh task, and
        // the old one is cancelled first.
        if (o.task != null) o.task.cancel();
        o.task = new TimeOutTask(o);
    }

    /** Schedules the task at the next daylight-saving change of the phone's zone, if it has one. */
    public static void resetTimer(DefaultTimeChangeObserver o) {
        if (o.timer != null) o.timer.cancel();
        // A cancelled Timer accepts no tasks, so a new one is made each time; true makes its
        // thread a daemon.
        o.timer = new Timer(true);
        ZoneOffsetTransition next = ZoneId.systemDefault().getRules().nextTransition(Instant.now());
        // Fixed-offset zones have no next transition and nothing is scheduled. A transition is any
        // offset change in the zone's rules, not only daylight saving.
        if (next != null) o.timer.schedule(o.task, Date.from(next.getInstant()));
    }
}
