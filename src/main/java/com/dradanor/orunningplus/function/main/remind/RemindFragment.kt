package com.dradanor.orunningplus.function.main.remind

import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.BaseFragment

/** A page of the main screen. */
class RemindFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_remind
}
