/*
 * Gives a screen the shared details layout and a toolbar, with back shown, titled by the string
 * resource passed in. Subclasses that override initView call super first, then change the toolbar.
 */
package com.dradanor.orunningplus.base

import com.dradanor.fitness4kids.R

/** A screen that shows its title in the toolbar, whose back button closes it. */
open class PlainActivity(private val titleRes: Int) : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_details

    override fun initView() {
        setupToolbar(getString(titleRes), true)
    }
}
