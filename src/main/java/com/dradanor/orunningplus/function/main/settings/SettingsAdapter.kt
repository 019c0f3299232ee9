/*
 * Binds one SettingItem to a recycled row, showing the switch only for items that have one and
 * routing its changes to the item's onSwitch.
 */
package com.dradanor.orunningplus.function.main.settings

import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.bean.SettingItem

/** The rows of a settings list: icon, title and, where the item has one, its switch. */
class SettingsAdapter(layoutResId: Int, data: List<SettingItem>?) : BaseQuickAdapter<SettingItem, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: SettingItem) {
        helper.getView<ImageView>(R.id.iv_settings_icon).setImageResource(item.icon)
        helper.setText(R.id.tv_settings_title, item.title)
        val switch = helper.getView<Switch>(R.id.sw_settings)
        // The recycled row still holds the previous item's listener; clearing it first stops the
        // isChecked assignment below from calling that item's onSwitch.
        switch.setOnCheckedChangeListener(null)
        switch.visibility = if (item.hasSwitch) android.view.View.VISIBLE else android.view.View.GONE
        switch.isChecked = item.isOpen
        // A null onSwitch makes a change do nothing.
        switch.setOnCheckedChangeListener { _, checked -> item.onSwitch?.invoke(checked) }
    }
}
