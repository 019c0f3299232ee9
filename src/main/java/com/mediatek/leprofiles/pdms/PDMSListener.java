/*
 * Callback pair through which pedometer totals and sleep spans reach the app.
 */
package com.mediatek.leprofiles.pdms;

/**
 * Hears the watch's steps and sleep.
 */
public interface PDMSListener {
    void onPedometerNotify(int steps, int calories, int distance);

    void onSleepNotify(long startMs, long endMs, int mode);
}
