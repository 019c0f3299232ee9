/*
 * Wraps Location.distanceBetween, which writes the distance into the first slot of the array
 * passed in.
 */
package app.main.core.util

import android.location.Location

/** Distances on the earth. */
object GeoUtil {
    /** In metres. */
    fun distanceBetween(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Float {
        val result = FloatArray(1)
        Location.distanceBetween(lat1, lng1, lat2, lng2, result)
        return result[0]
    }
}
