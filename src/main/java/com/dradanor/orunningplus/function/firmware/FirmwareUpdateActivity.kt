/*
 * Records the DFU flag and file in the stored device info before asking the device manager to
 * update the watch, then turns firmware bus events into the state text; the flag is cleared only
 * by an end event that reports success.
 */
package com.dradanor.orunningplus.function.firmware

import android.widget.TextView
import app.ble.sync.DeviceInfoManager
import app.ble.sync.DeviceManager
import app.core.main.event.BusEvent
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.BaseActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Updates the watch with the firmware file of the intent (FirmwarePath), or follows an update that
 * the watch resumes (IsUnfinished), and shows its progress and end.
 */
class FirmwareUpdateActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_firmware_update

    override fun initView() {
        setupToolbar(getString(R.string.settings_firmware), true)
        // Without the extra nothing is started, and the screen only shows the firmware events that
        // arrive.
        intent.getStringExtra("FirmwarePath")?.let {
            // Kept until the update ends well, so that a watch left in DFU mode resumes it.
            val info = DeviceInfoManager.getInstance().getDeviceInfo()
            info.isDFU = true
            info.dfuFilePath = it
            DeviceInfoManager.getInstance().updateDeviceInfo(info)
            DeviceManager.holder().startFirmwareUpdate(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetEvent(event: BusEvent) {
        val state = findViewById<TextView>(R.id.tv_firmware_state)
        when (event.type) {
            "FIRMWARE_UPDATE_PROGRESS" -> state.text = getString(R.string.firmware_progress, event.data as Int - 100)
            "FIRMWARE_UPDATE_END" -> {
                // The end event's data must be a Boolean; anything else makes this cast throw.
                val done = event.data as Boolean
                state.setText(if (done) R.string.firmware_done else R.string.firmware_failed)
                // On failure the stored info keeps both isDFU and dfuFilePath; on success only the
                // flag is cleared and the path stays.
                if (done) {
                    val info = DeviceInfoManager.getInstance().getDeviceInfo()
                    info.isDFU = false
                    DeviceInfoManager.getInstance().updateDeviceInfo(info)
                }
            }
        }
    }
}
