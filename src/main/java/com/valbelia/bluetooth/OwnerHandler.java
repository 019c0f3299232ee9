/*
 * Handler bound to a chosen looper that also carries a final reference to its owner, so work run
 * on it can reach the owner.
 */
package com.valbelia.bluetooth;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on a looper for its owner's work.
 */
public class OwnerHandler<T> extends Handler {
    public final T owner;

    public OwnerHandler(Looper looper, T owner) {
        super(looper);
        this.owner = owner;
    }

    /** Runs it on this looper: at once when already there. */
    public void runOnLooper(Runnable runnable) {
        if (Looper.myLooper() == getLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
