package com.dradanor.orunningplus.function.main.startSport

import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.BaseFragment

/** A page of the main screen. */
class StartSportFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_start_sport
}
