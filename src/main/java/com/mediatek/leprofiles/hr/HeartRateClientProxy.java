/*
 * Eager singleton holding at most one HRListener; registering replaces any earlier listener, and
 * unregistering clears it whoever registered it.
 */
package com.mediatek.leprofiles.hr;

/**
 * The heart-rate client profile: it keeps the listener for the watch's heart rate.
 */
public class HeartRateClientProxy {
    private static final HeartRateClientProxy instance = new HeartRateClientProxy();
    private HRListener listener;

    public static HeartRateClientProxy getInstance() {
        return instance;
    }

    public void registerHRListener(HRListener listener) {
        this.listener = listener;
    }

    public void unregisterHReListener() {
        listener = null;
    }
}
