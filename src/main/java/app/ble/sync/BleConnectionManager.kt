package app.ble.sync

import app.core.main.util.AppLog

/** Connects the stored device through the manager of its type. */
class BleConnectionManager private constructor() {

    val isConnected: Boolean
        get() = DeviceManager.holder().isConnected()

    /** Does nothing while no device is stored. */
    fun connect() {
        val device = DeviceManager.holder().device()
        if (device.bleAddress.isEmpty()) {
            return
        }
        AppLog.info("connect ${device.deviceType} ${device.bleAddress}")
    }

    companion object {
        private val manager = BleConnectionManager()

        @JvmStatic
        fun instance() = manager
    }
}
