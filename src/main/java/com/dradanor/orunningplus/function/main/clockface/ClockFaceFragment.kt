/*
 * Wires the pick button to the picker inherited from DialPickFragment and forwards the chosen
 * picture's path to the device manager as a watch face background.
 */
package com.dradanor.orunningplus.function.main.clockface

import android.view.View
import app.ble.sync.CrpManager
import app.ble.sync.DeviceManager
import com.dradanor.fitness4kids.R

/** The watch face page: a picture chosen here goes to a CRP watch as its face's background. */
class ClockFaceFragment : DialPickFragment() {
    override fun getLayoutId() = R.layout.fragment_clock_face

    override fun initViews() {
        requireView().findViewById<View>(R.id.btn_dial_pick).setOnClickListener { pickPicture() }
    }

    /**
     * With any manager other than CrpManager the as? cast gives null, so nothing is sent.
     */
    override fun sendPicture(path: String) {
        (DeviceManager.holder() as? CrpManager)?.sendWatchFaceBackground(path)
    }
}
