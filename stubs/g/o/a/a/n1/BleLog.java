/* Stand-in for an unidentified library's logger (not served): each method logs its text. */
package g.o.a.a.n1;

import android.util.Log;

public final class BleLog {
    private static final String TAG = "BleLog";

    private BleLog() {
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void log(boolean error, String message) {
        Log.println(error ? Log.ERROR : Log.INFO, TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }
}
