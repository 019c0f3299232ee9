/*
 * Receives Bluetooth sync progress while the main screen is resumed and only logs each position
 * and length.
 */
package com.dradanor.orunningplus.function.main

import app.core.main.listener.BluetoothStatusListener
import app.core.main.util.AppLog

class ProgressChangeListener : BluetoothStatusListener {
    override fun onChange(position: Int, length: Int) {

        AppLog.info("onChange: position = $position, length = $length")
    }
}
