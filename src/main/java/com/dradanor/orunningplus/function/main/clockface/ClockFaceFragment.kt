package com.dradanor.orunningplus.function.main.clockface

import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.BaseFragment

/** A page of the main screen. */
class ClockFaceFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_clock_face
}
