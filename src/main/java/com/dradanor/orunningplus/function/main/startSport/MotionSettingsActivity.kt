/*
 * Shows the session settings screen, which PlainActivity titles from motion_settings, and after
 * the base setup gives the toolbar back view a FinishClickListener built on this activity.
 */
package com.dradanor.orunningplus.function.main.startSport

import app.sport.gps.FinishClickListener
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.PlainActivity

/** The settings of a sport session. */
class MotionSettingsActivity : PlainActivity(R.string.motion_settings) {

    override fun initView() {
        super.initView()
        findViewById<android.view.View>(R.id.toolbar_back).setOnClickListener(FinishClickListener(this))
    }
}
