package com.dradanor.orunningplus.function.main.clockface

import android.widget.TextView
import app.core.main.event.BusEvent
import com.dradanor.fitness4kids.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Shows in its text view how the sending of a watch face goes and how it ends. */
class DialSendState(private val text: TextView) {

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BusEvent) {
        when (event.type) {
            "DIAL_SEND_PROGRESS" -> text.text = text.context.getString(R.string.dial_progress, event.data as Int)
            "DIAL_SEND_END" -> text.setText(if (event.data == true) R.string.dial_done else R.string.dial_failed)
        }
    }
}
