/*
 * Builds the Today list, one row per TodayData with a title and a value text chosen by the class
 * of its value. A row whose value is not a known bean shows a placeholder titled by its type code.
 */
package com.dradanor.orunningplus.function.main.today.mvp

import app.today.mvp.TodayData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.bean.BOBean
import com.dradanor.orunningplus.bean.BPBean
import com.dradanor.orunningplus.bean.ECGBean
import com.dradanor.orunningplus.bean.HeartRateBean
import com.dradanor.orunningplus.bean.SleepBean
import com.dradanor.orunningplus.bean.SportBean
import com.dradanor.orunningplus.bean.StepBean
import com.dradanor.orunningplus.bean.TempBean
import java.util.Locale

/** The Today items; an item's view type is its kind. */
class TodayAdapter : BaseQuickAdapter<TodayData, BaseViewHolder>(R.layout.item_today) {

    /**
     * Each item's type becomes the RecyclerView view type, so holders are only reused between
     * items of the same kind.
     */
    override fun getItemViewType(position: Int) = data[position].type

    override fun convert(helper: BaseViewHolder, item: TodayData) {
        val res = helper.itemView.resources
        // When the value is none of these classes, e.g. null, the title comes from TITLES by type
        // and the text is "--"; a type missing from TITLES, such as 3, makes getValue throw
        // NoSuchElementException. Sleep adds deep and light minutes, so 300 and 130 give 430,
        // shown as "7 h 10 min" with the app's unit strings.
        val (title, text) = when (val v = item.value) {
            is StepBean -> R.string.steps to "${v.step}"
            is HeartRateBean -> R.string.heart_rate to "${v.heartrate}"
            is SportBean -> R.string.sport_details to String.format(Locale.US, "%.2f %s", v.distance, res.getString(R.string.kmdistanceunit))
            is SleepBean -> R.string.sleep to "${(v.deep + v.light) / 60} ${res.getString(R.string.time_unit_h)} ${(v.deep + v.light) % 60} ${res.getString(R.string.minuteshort)}"
            is TempBean -> R.string.temperature to "${v.temp}"
            is BPBean -> R.string.blood_pressure to "${v.sbp}/${v.dbp}"
            is BOBean -> R.string.blood_oxygen to "${v.bloodOxygen} %"
            is ECGBean -> R.string.hrv to "${v.hrv}"
            else -> TITLES.getValue(item.type) to "--"
        }
        helper.setText(R.id.tv_today_title, res.getString(title))
        helper.setText(R.id.tv_today_value, text)
    }

    companion object {
        /**
         * Titles for placeholder rows only, keyed by item type; types with a bean present never
         * read it.
         */
        private val TITLES = mapOf(
            1 to R.string.steps, 2 to R.string.heart_rate, 4 to R.string.sleep, 5 to R.string.temperature,
            8 to R.string.blood_pressure, 9 to R.string.blood_oxygen
        )
    }
}
