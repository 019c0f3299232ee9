/*
 * Shows one kind of today's data under the details title. When the TodayDataType extra is 4, the
 * sleep kind, it retitles the toolbar and puts the day's sleep fragment in the container. A
 * missing extra reads as 0, so only the generic screen shows.
 */
package com.dradanor.orunningplus.function.details

import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.PlainActivity
import com.dradanor.orunningplus.function.details.sleepDetails.day.SleepDetailDayFragment

/** The details of one kind of today's data, named by the "TodayDataType" extra. */
class DetailsActivity : PlainActivity(R.string.details) {

    override fun initView() {
        // super sets the generic title first, and the sleep title then replaces it.
        super.initView()
        if (intent.getIntExtra("TodayDataType", 0) == TYPE_SLEEP) {
            setupToolbar(getString(R.string.sleep), true)
            // commitNow adds the fragment at once, while onCreate is still running, not on a later
            // pass.
            supportFragmentManager.beginTransaction().replace(R.id.fl_details, SleepDetailDayFragment()).commitNow()
        }
    }

    companion object {
        /** The today item type of sleep. */
        const val TYPE_SLEEP = 4
    }
}
