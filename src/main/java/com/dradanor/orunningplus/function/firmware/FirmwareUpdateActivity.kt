package com.dradanor.orunningplus.function.firmware

import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.PlainActivity

/** The firmware update screen. */
class FirmwareUpdateActivity : PlainActivity(R.string.settings_firmware)
