package app.core.main.util

import android.util.Log

/** The app's log. */
object AppLog {
    private const val TAG = "OSport"

    @JvmStatic
    fun info(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun warn(msg: String) {
        Log.w(TAG, msg)
    }
}
