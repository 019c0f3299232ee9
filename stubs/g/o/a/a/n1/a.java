/* Stand-in for an unidentified library's logger (not served): each method logs its text. */
package g.o.a.a.n1;

import android.util.Log;

public final class a {
    private static final String TAG = "BleLog";

    private a() {
    }

    public static void z1(String message) {
        Log.i(TAG, message);
    }

    public static void E(boolean error, String message) {
        Log.println(error ? Log.ERROR : Log.INFO, TAG, message);
    }

    public static void D(String message) {
        Log.d(TAG, message);
    }

    public static void L(String message) {
        Log.w(TAG, message);
    }

    public static void x1(String message) {
        Log.v(TAG, message);
    }
}
