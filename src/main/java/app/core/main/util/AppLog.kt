/*
 * Logs under the fixed tag OSport: info and warn call android.util.Log directly, while log goes
 * through the shared logger, an AppLogger writing at debug level. AppLogger also offers info,
 * error and a debug that takes its own tag.
 */
package app.core.main.util

import android.util.Log

/** The app's log. */
object AppLog {
    private const val TAG = "OSport"

    @JvmField
    val logger = AppLogger()

    @JvmStatic
    fun info(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun log(msg: String) {
        logger.log(msg)
    }

    @JvmStatic
    fun warn(msg: String) {
        Log.w(TAG, msg)
    }

    open class AppLogger {
        fun log(msg: String) {
            Log.d(TAG, msg)
        }

        fun info(msg: String) {
            Log.i(TAG, msg)
        }

        fun debug(msg: String) {
            Log.d(TAG, msg)
        }

        fun debug(tag: String, msg: String) {
            Log.d(tag, msg)
        }

        fun error(msg: String) {
            Log.e(TAG, msg)
        }
    }
}
