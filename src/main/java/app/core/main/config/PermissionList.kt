/*
 * A read-only list of runtime permissions for location, phone state, call log, contacts, SMS
 * receipt and camera; @JvmField exposes it to Java as a static field.
 */
package app.core.main.config

import android.Manifest

/** The permissions the main screen asks for at every start. */
object PermissionList {
    @JvmField
    val required = listOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.RECEIVE_SMS,
        Manifest.permission.CAMERA
    )
}
