/*
 * A single shared instance whose startSync packs a date command, code 6 with the current time, and
 * queues it on the watch manager; getInstance ignores its context.
 */
package app.health

import android.content.Context
import app.ble.sync.DeviceManager
import app.ble.sync.WatchManager
import java.util.Date

/** Asks the watch for today's blood oxygen values. */
class BloodOxygenHelper private constructor() {

    fun startSync() {
        (DeviceManager.holder() as? WatchManager)?.run {
            sendQueueInstruction(WatchManager.getCommandManagerStatic().packDateCommand(6, Date()))
        }
    }

    companion object {
        private val helper = BloodOxygenHelper()

        @JvmStatic
        fun getInstance(context: Context): BloodOxygenHelper? = helper
    }
}
