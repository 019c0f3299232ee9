/*
 * Keeps at most one delayed callback on the main looper; scheduling again replaces the pending
 * one.
 */
package app.ble.util;

import android.os.Handler;
import android.os.Looper;

/** Runs one callback after a delay on the main thread, unless it is cancelled or replaced first. */
public class TimeoutHelper {
    public interface Callback {
        void run();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public synchronized void schedule(long delayMillis, Callback callback) {
        cancel();
        // The wrapper is kept so that removeCallbacks can find this exact Runnable later.
        pending = callback::run;
        handler.postDelayed(pending, delayMillis);
    }

    public synchronized void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
