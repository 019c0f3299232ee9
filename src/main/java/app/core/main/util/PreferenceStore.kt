/*
 * Typed get and put wrappers over the private SharedPreferences file osport, opened through the
 * application context on every call. Puts use apply, so the value is visible at once and written
 * to disk in the background.
 */
package app.core.main.util

import android.content.Context
import android.content.SharedPreferences
import com.dradanor.orunningplus.OSportApplciation

/** The app's one preference file. */
object PreferenceStore {
    private fun prefs(): SharedPreferences =
        OSportApplciation.appContext.getSharedPreferences("osport", Context.MODE_PRIVATE)

    fun put(key: String, value: Boolean) = prefs().edit().putBoolean(key, value).apply()

    fun put(key: String, value: Float) = prefs().edit().putFloat(key, value).apply()

    fun put(key: String, value: Int) = prefs().edit().putInt(key, value).apply()

    fun put(key: String, value: String) = prefs().edit().putString(key, value).apply()

    /**
     * The platform getter is typed nullable, so ?: keeps the result non-null.
     */
    fun getString(key: String, def: String) = prefs().getString(key, def) ?: def

    fun getBoolean(key: String, def: Boolean) = prefs().getBoolean(key, def)

    fun getInt(key: String, def: Int) = prefs().getInt(key, def)

    fun getFloat(key: String, def: Float) = prefs().getFloat(key, def)
}
