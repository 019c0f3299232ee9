/*
 * A main-screen page whose only code names its layout, fragment_today_circle.
 */
package com.dradanor.orunningplus.function.main.todayCircle

import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.BaseFragment

/** A page of the main screen. */
class TodayCircleFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_today_circle
}
