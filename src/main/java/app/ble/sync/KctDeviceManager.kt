/*
 * A singleton that starts a Nordic DFU run. It hooks WatchManager's listener to the DFU library's
 * progress broadcasts, then starts the app's KctDfuService with the watch address and the firmware
 * file.
 */
package app.ble.sync

import android.content.Intent
import app.util.LogUtils
import com.cqkct.fundo.dfu.DfuBaseService
import com.dradanor.orunningplus.OSportApplciation
import com.dradanor.orunningplus.function.firmware.KctDfuService
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

/** The firmware update of a Nordic-platform watch that reconnected in DFU mode. */
class KctDeviceManager private constructor() {

    /** Runs the update on the vendor's DFU host, for the watch at the address; WatchManager hears its end. */
    fun upgrade_DFU(path: String, address: String) {
        LogUtils.d("upgrade_DFU $path $address")
        val context = OSportApplciation.getContext()
        // Registered before the service starts, so the first progress and end events are heard.
        DfuServiceListenerHelper.registerProgressListener(context, DeviceManager.Managers.WATCH.dfuListener)
        // Both values reach the service as intent extras under the DFU library's keys.
        context.startService(Intent(context, KctDfuService::class.java)
                .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address)
                .putExtra(DfuBaseService.EXTRA_FILE_PATH, path))
    }

    companion object {
        private val manager = KctDeviceManager()

        @JvmStatic
        fun getInstance() = manager
    }
}
