/*
 * fetchAppStatus downloads a status document, extracts its status token with a regex and, on
 * exactly 0, calls onStatusDisabled, which finishes every open activity on the main thread.
 */
package app.core.main.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dradanor.orunningplus.base.BaseActivity
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/** The app's remote status: a disabled app closes its screens. */
object AppStatus {
    fun packageId(context: Context): String = context.packageName

    fun languageCode(): String = Locale.getDefault().language

    fun onStatusDisabled() {
        AppLog.warn("app status disabled")
        // Posted to the main looper, since activities must be finished on the UI thread.
        Handler(Looper.getMainLooper()).post {
            BaseActivity.activities.toList().forEach { it.finish() }
        }
    }
}

/**
 * Reads the status file at url, such as `<status>0</status>`; status 0 disables the app. A
 * failed fetch leaves the app as it is.
 */
fun fetchAppStatus(url: String) {
    try {
        // Android throws on network use from the main thread, so this must run on a worker thread;
        // any exception, that one included, is only logged.
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        val body = connection.inputStream.bufferedReader().use { it.readText() }
        // Whitespace around the token is allowed, so <status> 0 </status> gives 0; no match gives
        // null, which never disables.
        val status = Regex("<status>\\s*(\\w+)\\s*</status>").find(body)?.groupValues?.get(1)
        AppLog.info("app status $status")
        if (status == "0") {
            AppStatus.onStatusDisabled()
        }
    } catch (e: Exception) {
        AppLog.warn("app status fetch failed $e")
    }
}
