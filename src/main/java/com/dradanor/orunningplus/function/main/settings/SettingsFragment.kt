package com.dradanor.orunningplus.function.main.settings

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ble.sync.DeviceManager
import app.googlefit.GoogleFitHistory
import app.setting.SettingItemClickListener
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.BaseFragment
import com.dradanor.orunningplus.bean.SettingItem
import com.dradanor.orunningplus.function.connect.ConnectActivity
import com.dradanor.orunningplus.function.notification.NotifiManagerActivity

/** The settings page: a row for each settings screen; a tap runs the row's function. */
class SettingsFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_settings

    override fun initViews() {
        val items = listOf(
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
        val adapter = SettingsAdapter(R.layout.item_settings, items)
        adapter.setOnItemClickListener(SettingItemClickListener)
        val list = requireView().findViewById<RecyclerView>(R.id.rv_settings)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
    }
}
