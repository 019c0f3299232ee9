package com.mediatek.leprofiles.tip;

/**
 * The senders shown pass reason 1 (time set), 5 (zone), 9 (DST) or 0.
 */
public interface TimeChangeListener {

    /**
     * 
     * @param currentTime
     *            current time in milliseconds
     * @param updateReason
     *            reason code of the update
     */
    void onTimeChanged(long currentTime, int updateReason);
}
