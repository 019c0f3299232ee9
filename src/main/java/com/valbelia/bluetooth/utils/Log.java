package com.valbelia.bluetooth.utils;

/**
 * The link's log.
 */
public final class Log {
    private Log() {
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }
}
