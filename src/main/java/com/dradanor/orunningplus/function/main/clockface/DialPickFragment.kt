/*
 * Holds the shared pick-and-send flow: pickPicture opens the picture selector, the result's path
 * goes to the subclass's sendPicture, and bus events about the transfer update the state text
 * while the view exists.
 */
package com.dradanor.orunningplus.function.main.clockface

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.core.main.event.BusEvent
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.BaseFragment
import com.luck.picture.lib.PictureSelectorActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A page that sends a picture the user chooses to the watch as a watch face, and shows in its
 * tv_dial_state how the sending goes and how it ends.
 */
abstract class DialPickFragment : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so dial events reach the page only
        // while it has a view.
        register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unregister(this)
    }

    fun pickPicture() = startActivityForResult(Intent(requireContext(), PictureSelectorActivity::class.java), 1)

    /** Sends the chosen picture to the watch. */
    abstract fun sendPicture(path: String)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result intent, or one without a path extra, ends here and sendPicture is not
        // called.
        sendPicture(data?.getStringExtra("path") ?: return)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDialEvent(event: BusEvent) {
        // Returns quietly when there is no view or it lacks tv_dial_state.
        val state = view?.findViewById<TextView>(R.id.tv_dial_state) ?: return
        when (event.type) {
            "DIAL_SEND_PROGRESS" -> state.text = getString(R.string.dial_progress, event.data as Int)
            "DIAL_SEND_END" -> state.setText(if (event.data == true) R.string.dial_done else R.string.dial_failed)
        }
    }
}
