package com.dradanor.orunningplus.function.main.today

import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.BaseFragment

/** A page of the main screen. */
class TodayFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_today
}
