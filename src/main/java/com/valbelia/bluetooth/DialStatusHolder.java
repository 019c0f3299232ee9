package com.valbelia.bluetooth;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on a looper for its owner's work.
 */
public class DialStatusHolder<T> extends Handler {
    public final T owner;

    public DialStatusHolder(Looper looper, T owner) {
        super(looper);
        this.owner = owner;
    }

    /** Runs it on this looper: at once when already there. */
    public void runWithStatus(Runnable runnable) {
        if (Looper.myLooper() == getLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
