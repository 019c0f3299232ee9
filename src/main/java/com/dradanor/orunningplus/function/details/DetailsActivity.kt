package com.dradanor.orunningplus.function.details

import android.widget.TextView
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.BaseActivity
import com.dradanor.orunningplus.function.details.sleepDetails.day.SleepDetailDayFragment

/** The details of one kind of today's data, named by the "TodayDataType" extra. */
class DetailsActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_details

    override fun initView() {
        if (intent.getIntExtra("TodayDataType", 0) == TYPE_SLEEP) {
            findViewById<TextView>(R.id.tv_details_title).setText(R.string.sleep)
            supportFragmentManager.beginTransaction().replace(R.id.fl_details, SleepDetailDayFragment()).commitNow()
        }
    }

    companion object {
        /** The today item type of sleep. */
        const val TYPE_SLEEP = 4
    }
}
