/*
 * A thin layer over android.util.Log: each method passes its tag, message and throwable unchanged
 * to the platform method of the same name, so output and filtering follow the platform log. Only
 * v, d, w and e take a throwable; i takes none.
 */
package com.valbelia.bluetooth.utils;

/**
 * The link's log.
 */
public final class Log {
    private Log() {
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    public static void v(String tag, String message, Throwable t) {
        android.util.Log.v(tag, message, t);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable t) {
        android.util.Log.d(tag, message, t);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable t) {
        android.util.Log.w(tag, message, t);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        android.util.Log.e(tag, message, t);
    }

    /**
     * priority is one of android.util.Log's level constants, such as Log.DEBUG; println attaches
     * no throwable.
     */
    public static void println(int priority, String tag, String message) {
        android.util.Log.println(priority, tag, message);
    }
}
