/*
 * Fills the fragment's record adapter with the SportBean rows stored for one calendar day in one
 * sport mode, or empties it through reset.
 */
package com.dradanor.orunningplus.function.main.today.mvp

import app.bluetooth.util.DateUtils
import com.dradanor.orunningplus.bean.SportBean
import com.dradanor.orunningplus.function.main.today.SportFragment
import com.vicpin.krealmextensions.query
import java.util.Date

/** Loads the Sport page's records: those of a day in one sport mode. */
class SportPresenter(private val fragment: SportFragment) {

    fun reset() {
        // A new empty list, so the page shows no records until load runs.
        fragment.recordAdapter.setNewData(mutableListOf())
    }

    fun load(date: Date, modelType: Int) {
        fragment.recordAdapter.setNewData(SportBean().query {
            // The query matches separate year, month and day fields, so any time within the date
            // picks the whole day: a date at 23:59 finds the same records as one at 00:00.
            equalTo("year", DateUtils.getYear(date))
            equalTo("month", DateUtils.getMonth(date))
            equalTo("day", DateUtils.getDay(date))
            equalTo("model", modelType)
        }.toMutableList())
    }
}
