/*
 * Gives BaseFragment the health layout and adds no data, views or listeners of its own.
 */
package com.dradanor.orunningplus.function.main.health

import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.BaseFragment

/** A page of the main screen. */
class HealthFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_health
}
