/*
 * Two buttons each start an activity: the start button opens a GPS session and the other opens the
 * motion settings screen.
 */
package com.dradanor.orunningplus.function.main.startSport

import android.content.Intent
import android.view.View
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.BaseFragment

/** The Start-sport page: starts a GPS run, or opens the sport settings. */
class StartSportFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_start_sport

    override fun initListener() {
        requireView().findViewById<View>(R.id.btn_start_sport).setOnClickListener {
            // The run passes model 1, the same value GpsSportActivity falls back to without the
            // extra.
            startActivity(Intent(requireContext(), GpsSportActivity::class.java).putExtra("model", 1))
        }
        requireView().findViewById<View>(R.id.btn_motion_settings).setOnClickListener {
            startActivity(Intent(requireContext(), MotionSettingsActivity::class.java))
        }
    }
}
