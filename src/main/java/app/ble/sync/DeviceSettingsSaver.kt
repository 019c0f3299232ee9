/*
 * Takes the watch's settings array and stores its alarm, sedentary, water and gesture parts
 * through HealthDataRecorder; the other slots are not read.
 */
package app.ble.sync

import app.bluetooth.model.Alarm
import app.main.core.data.HealthDataRecorder

/** Stores the settings the watch reports (its alarms, sedentary and drink reminders, gestures). */
object DeviceSettingsSaver {
    @Suppress("UNCHECKED_CAST")
    fun save(settings: Any) {
        val values = settings as Array<*>
        val alarms = (values[0] as List<Alarm>).map {
            // and 0xFF keeps the low eight bits, so a byte of -1 is stored as 255, not -1.
            hashMapOf<String, Any>("repeat" to it.repeat, "enable" to it.enabled, "hour" to (it.hour.toInt() and 0xFF),
                "minute" to (it.minute.toInt() and 0xFF), "type" to it.mode.toInt())
        }
        // Slots 1, 7 and 9 hold the sedentary, water and gesture maps; a wrong type throws
        // ClassCastException.
        HealthDataRecorder.saveSedentaryRemind(values[1] as HashMap<*, *>)
        HealthDataRecorder.saveWaterRemind(values[7] as HashMap<String, Any>)
        // Last, so that its UPDATE_TYPE_ALARM tells of all the reminders stored.
        HealthDataRecorder.writeAlarmList(alarms)
        HealthDataRecorder.writeGesture(values[9] as HashMap<String, Any>)
    }
}
