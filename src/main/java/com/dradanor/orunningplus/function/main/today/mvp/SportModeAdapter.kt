/*
 * Shows each sport mode as one item_sport_mode row holding only its modelTypeStr text; the list
 * given to the constructor becomes the adapter's starting data.
 */
package com.dradanor.orunningplus.function.main.today.mvp

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.bean.SportModelItem

/** The sport modes to choose from. */
class SportModeAdapter(modes: List<SportModelItem>) : BaseQuickAdapter<SportModelItem, BaseViewHolder>(R.layout.item_sport_mode, modes) {
    override fun convert(helper: BaseViewHolder, item: SportModelItem) {
        helper.setText(R.id.tv_mode, item.modelTypeStr)
    }
}
