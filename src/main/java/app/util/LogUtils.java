/*
 * Writes the app's log lines through android.util.Log: d and e always use the one fixed tag, while
 * log takes the caller's own priority and tag.
 */
package app.util;

import android.util.Log;

/** The watch link's log. */
public final class LogUtils {
    private static final String TAG = "WatchManager";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
