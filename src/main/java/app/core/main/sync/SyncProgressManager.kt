/*
 * One shared instance, reached through get, holds a nullable listener; assigning a new listener
 * replaces the previous one.
 */
package app.core.main.sync

import app.core.main.listener.BluetoothStatusListener

/** Hands the sync progress on to the screen that listens. */
class SyncProgressManager private constructor() {
    var listener: BluetoothStatusListener? = null

    companion object {
        private val manager = SyncProgressManager()

        @JvmStatic
        fun get() = manager
    }
}
