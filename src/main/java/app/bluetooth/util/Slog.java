/*
 * Debug logging gated by the static debug flag, which starts false, so nothing is written until a
 * caller sets it; messages go to the Android log under one tag.
 */
package app.bluetooth.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Slog {

    public static   boolean debug;


    static {
        SimpleDateFormat saveLogTime = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        Date curDate = new Date(System.currentTimeMillis());
    }

    public static void log(Object msg) {
        // msg.toString() is called only when debug is on, so a null msg throws only then.
        if(debug) {
            Log.d("SlogLib_Tag", "\t   " + msg.toString() + "\n");
        }
    }

    public static void logError(Object msg) {
        if(debug) {
            Log.e("SlogLib_Tag", "Error Message " + "\n:   " + msg.toString());
        }
    }

}
