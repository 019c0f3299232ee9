/*
 * Rebuilds the whole row list on every resume and every battery event, reading switch states from
 * PreferenceStore and the device rows from the manager current at that moment. Taps go to the
 * shared SettingItemClickListener; switch callbacks store the preference and then push it to the
 * watch. The custom dial row reuses DialPickFragment's picker, whose result comes back through
 * sendPicture.
 */
package com.dradanor.orunningplus.function.main.settings

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ble.sync.DeviceManager
import app.ble.sync.WatchManager
import app.core.main.event.BusEvent
import app.core.main.util.PreferenceStore
import app.googlefit.GoogleFitHistory
import app.setting.SettingItemClickListener
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.bean.SettingItem
import com.dradanor.orunningplus.function.connect.ConnectActivity
import com.dradanor.orunningplus.function.main.clockface.DialPickFragment
import com.dradanor.orunningplus.function.notification.NotifiManagerActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The settings page: a row for each settings screen and, with a watch stored, the watch's own
 * settings (a custom watch face for FUNDO and OPLAYER); a tap runs the row's function, a switch
 * sends its setting.
 */
class SettingsFragment : DialPickFragment() {
    /**
     * Kept across reloads; load swaps its data in place.
     */
    private val adapter = SettingsAdapter(R.layout.item_settings, null)

    override fun getLayoutId() = R.layout.fragment_settings

    override fun initViews() {
        adapter.setOnItemClickListener(SettingItemClickListener)
        val list = requireView().findViewById<RecyclerView>(R.id.rv_settings)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
    }

    /**
     * Reloading here makes the rows reflect the stored device and preferences each time the page
     * comes back.
     */
    override fun onResume() {
        super.onResume()
        load()
    }

    /** The watch's battery as it comes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBatteryEvent(event: BusEvent) {
        // DialPickFragment registers this fragment, so every BusEvent reaches both this handler
        // and onDialEvent, and each acts only on its own types.
        if (event.type == "UPDATE_TYPE_BATTERY") {
            load()
        }
    }

    /** The rows as they are now: the watch's rows follow the stored watch and its battery. */
    private fun load() {
        val items = mutableListOf(
            SettingItem(R.mipmap.notifi_ble_other, getString(R.string.settings_notifi), false, false, null) {
                startActivity(Intent(requireContext(), NotifiManagerActivity::class.java))
            },
            SettingItem(R.mipmap.notifi_ble_other, getString(R.string.settings_google_fit), false, false, null) {
                GoogleFitHistory.getInstance().authorize(requireActivity())
            },
            SettingItem(R.mipmap.notifi_ble_other, getString(R.string.settings_connect), false, false, null) {
                startActivity(Intent(requireContext(), ConnectActivity::class.java))
            },
            SettingItem(R.mipmap.notifi_ble_other, getString(R.string.settings_unbind), false, false, null) {
                DeviceManager.holder().unbindDevice()
            }
        )
        val manager = DeviceManager.holder()
        // The watch rows are added only when the stored device has an address; otherwise only the
        // four general rows show.
        if (manager.device().bleAddress.isNotEmpty()) {
            items += listOf(
                SettingItem(R.mipmap.notifi_ble_other, getString(R.string.settings_twelve_hour), true, PreferenceStore.getBoolean("IS_TWELVE_HOUR", false), {
                    PreferenceStore.put("IS_TWELVE_HOUR", it)
                    manager.setTimeFormat(it)
                }),
                SettingItem(R.mipmap.notifi_ble_other, getString(R.string.settings_imperial), true, PreferenceStore.getInt("CURR_UNIT", 0) == 1, {
                    PreferenceStore.put("CURR_UNIT", if (it) 1 else 0)
                    manager.syncUnit(true)
                }),
                SettingItem(R.mipmap.notifi_ble_other, getString(R.string.settings_raise_to_wake), true, PreferenceStore.getBoolean("IS_RAISE", false), {
                    PreferenceStore.put("IS_RAISE", it)
                    // Only the raise flag changes here; the wrist flag is read back from the
                    // store, so the gesture call keeps its current value.
                    manager.setGesture(it, PreferenceStore.getBoolean("IS_WRIST", false))
                }),
                SettingItem(R.mipmap.notifi_ble_other, getString(R.string.settings_find_watch), false, false, null) {
                    manager.findDevice()
                },
                SettingItem(R.mipmap.notifi_ble_other, getString(R.string.settings_battery, manager.device().battery), false, false, null) {
                    manager.requestBattery()
                },
                SettingItem(R.mipmap.notifi_ble_other, getString(R.string.settings_reset_watch), false, false, null) {
                    manager.resetDevice()
                }
            )
            // The custom dial row exists only for a WatchManager, the type that sendPicture casts
            // to.
            if (manager is WatchManager) {
                items += SettingItem(R.mipmap.notifi_ble_other, getString(R.string.settings_custom_dial), false, false, null) {
                    pickPicture()
                }
            }
        }
        adapter.setNewData(items)
    }

    /** The custom watch face: the dial file of the picture, in the first position. */
    override fun sendPicture(path: String) {
        (DeviceManager.holder() as WatchManager).buildDialFile(path, 0)
    }
}
