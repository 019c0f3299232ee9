/*
 * Looks strings and colors up by resource id through the application context, so no activity is
 * needed; ContextCompat.getColor resolves the color.
 */
package app.core.main.util

import androidx.core.content.ContextCompat
import com.dradanor.orunningplus.OSportApplciation

/** Resources of the app, read through the app context. */
object ResourceHelper {
    fun getString(id: Int): String = OSportApplciation.appContext.getString(id)

    fun getColor(id: Int): Int = ContextCompat.getColor(OSportApplciation.appContext, id)
}
