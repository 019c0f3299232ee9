/*
 * Each RemindBean whose bleMac matches the stored device becomes a SettingItem with a switch; the
 * switch callback edits that same entry, saves it and passes it to send. load and follows override
 * StorePageFragment's hooks.
 */
package com.dradanor.orunningplus.function.main.remind

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ble.sync.DeviceManager
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.StorePageFragment
import com.dradanor.orunningplus.bean.RemindBean
import com.dradanor.orunningplus.bean.SettingItem
import com.dradanor.orunningplus.function.main.settings.SettingsAdapter
import com.vicpin.krealmextensions.save
import com.vicpin.krealmextensions.query
import java.util.Locale

/**
 * The stored watch's alarms and reminders, one row each with its kind, its time and a switch,
 * reloaded when the watch's settings are stored; a switch saves the row and sends it to the watch.
 */
class RemindFragment : StorePageFragment() {
    /**
     * One adapter for the page's whole life; load replaces its data with setNewData rather than
     * building a new adapter.
     */
    private val adapter = SettingsAdapter(R.layout.item_settings, null)

    override fun getLayoutId() = R.layout.fragment_remind

    override fun initViews() {
        val list = requireView().findViewById<RecyclerView>(R.id.rv_remind)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
    }

    /** Posted once the watch's settings are stored. */
    override fun follows(type: String) = type == "UPDATE_TYPE_ALARM"

    override fun load() {
        val mac = DeviceManager.holder().device().bleAddress
        // No matching rows gives an empty list.
        adapter.setNewData(RemindBean().query { equalTo("bleMac", mac) }.map { remind ->
            SettingItem(R.mipmap.notifi_ble_other, title(remind), true, remind.open, { open ->
                remind.open = open
                remind.save()
                send(remind)
            })
        })
    }

    private fun title(remind: RemindBean): String {
        // Alarm rows (remind not true) take the alarm label; reminders look their type up in
        // KINDS.
        val kind = if (remind.remind == true) KINDS.getValue(remind.type!!) else R.string.remind_alarm
        // startHour 7 with startMinute 5 gives 07:05; a null field counts as 0, so hour 7 with no
        // minute gives 07:00.
        val time = String.format(Locale.US, "%02d:%02d", remind.startHour ?: 0, remind.startMinute ?: 0)
        // Only rows with an endHour get a range: endHour 22 and endMinute 30 turn 07:05 into
        // 07:05–22:30, while a null endHour adds nothing.
        val end = remind.endHour?.let { String.format(Locale.US, "–%02d:%02d", it, remind.endMinute ?: 0) } ?: ""
        return "${getString(kind)} $time$end"
    }

    /** Sends the row through the setter of its kind; alarms go all together. */
    private fun send(remind: RemindBean) {
        val manager = DeviceManager.holder()
        // Alarms map to the null branch whatever their type; reminders switch on their type code.
        when (if (remind.remind == true) remind.type else null) {
            null -> manager.saveAlarm(remind)
            0 -> manager.setSedentaryRemind(remind)
            1 -> manager.setHeartRateTimer(remind)
            2 -> manager.setDrinkRemind(remind)
            3 -> manager.setDoNotDisturb(remind)
            6 -> manager.setTemperatureRemind(remind)
        }
    }

    companion object {
        private val KINDS = mapOf(
            0 to R.string.remind_sedentary, 1 to R.string.remind_heart_rate, 2 to R.string.remind_drink,
            3 to R.string.remind_disturb, 6 to R.string.remind_temperature
        )
    }
}
