/*
 * Extends the Nordic DFU base service and changes only its notification target; all transfer logic
 * stays in the library.
 */
package com.dradanor.orunningplus.function.firmware.nordicota

import com.dradanor.orunningplus.function.firmware.FirmwareUpdateActivity
import no.nordicsemi.android.dfu.DfuBaseService

/** The Nordic DFU service of the app; its notification opens the firmware update screen. */
class OplayerDfuService : DfuBaseService() {
    override fun getNotificationTarget() = FirmwareUpdateActivity::class.java
}
