package app.ble.sync

import app.util.LogUtils

/** The firmware update of a Nordic-platform watch that reconnected in DFU mode. */
class KctDeviceManager private constructor() {

    /** Resuming an unfinished update is left to the vendor's DFU host ([ota]); it is only logged here. */
    fun upgrade_DFU(path: String, address: String) {
        LogUtils.d("upgrade_DFU $path $address")
    }

    companion object {
        private val manager = KctDeviceManager()

        @JvmStatic
        fun getInstance() = manager
    }
}
