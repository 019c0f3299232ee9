package com.dradanor.orunningplus.function.main.settings

import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.BaseFragment

/** A page of the main screen. */
class SettingsFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_settings
}
