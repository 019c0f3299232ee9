package com.dradanor.orunningplus.function.main.clockface

import android.content.Intent
import android.view.View
import app.ble.sync.CrpManager
import app.ble.sync.DeviceManager
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.BaseFragment
import com.luck.picture.lib.PictureSelectorActivity

/**
 * The watch face page: a picture chosen here goes to a CRP watch as its face's background, and the
 * page shows how the sending goes.
 */
class ClockFaceFragment : BaseFragment() {
    private var dialState: DialSendState? = null

    override fun getLayoutId() = R.layout.fragment_clock_face

    override fun initViews() {
        dialState = DialSendState(requireView().findViewById(R.id.tv_dial_state)).also { register(it) }
        requireView().findViewById<View>(R.id.btn_dial_pick).setOnClickListener {
            startActivityForResult(Intent(requireContext(), PictureSelectorActivity::class.java), 1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dialState?.let { unregister(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val path = data?.getStringExtra("path") ?: return
        (DeviceManager.holder() as? CrpManager)?.sendWatchFaceBackground(path)
    }
}
