/*
 * Binds each stored SportBean to an item_sport row with its duration, pace and calories. A
 * SportItemUpdater made for the row switches its figures between distance and calories. Each bind
 * starts in the distance state, and a tap on the unit view flips it.
 */
package com.dradanor.orunningplus.function.main.today.mvp

import app.common.SportFormat
import app.sport.adapter.SportItemUpdater
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.bean.SportBean
import com.dradanor.orunningplus.view.them.ThemeTextView
import java.util.Locale

/** The Sport page's records: distance, or kcal after a tap on the unit, with time, pace and kcal. */
class SportRecordAdapter : BaseQuickAdapter<SportBean, BaseViewHolder>(R.layout.item_sport) {

    override fun convert(helper: BaseViewHolder, item: SportBean) {
        val pace = helper.getView<ThemeTextView>(R.id.tv_sport_pace)
        val kcal = helper.getView<ThemeTextView>(R.id.tv_sport_kcal)
        val unit = helper.getView<ThemeTextView>(R.id.tv_sport_unit)
        // Splits sportTime as seconds into hours, minutes and seconds, e.g. 3725 gives 01:02:05;
        // hours are not wrapped, so 90000 gives 25:00:00.
        helper.setText(R.id.tv_sport_time, String.format(Locale.US, "%02d:%02d:%02d", item.sportTime / 3600, item.sportTime / 60 % 60, item.sportTime % 60))
        // Pace is sportTime divided by distance and is only computed for a positive distance, so a
        // zero-distance record shows "--" and never divides by zero.
        pace.text = if (item.distance > 0) SportFormat.formatPace(item.sportTime / item.distance) else "--"
        // %.0f rounds the calories to a whole number, e.g. 123.6 becomes "124".
        kcal.text = String.format(Locale.US, "%.0f %s", item.calories, helper.itemView.resources.getString(R.string.caloriesunit))
        val updater = SportItemUpdater(pace, kcal, item, unit, helper, item)
        // The state lives in this bind's closure, so rebinding a recycled row always brings it
        // back to false.
        var showCalories = false
        updater.invoke(showCalories)
        unit.setOnClickListener {
            showCalories = !showCalories
            updater.invoke(showCalories)
        }
    }
}
