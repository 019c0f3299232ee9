/*
 * A singleton that gives the stored DeviceInfo through DeviceManager's shared query and saves a
 * changed one back to Realm.
 */
package app.ble.sync

import com.dradanor.orunningplus.bean.DeviceInfo
import com.vicpin.krealmextensions.save

/** The stored watch, as the watch link reads and updates it. */
class DeviceInfoManager private constructor() {

    /**
     * Never null: a blank DeviceInfo comes back when none is stored.
     */
    fun getDeviceInfo(): DeviceInfo = DeviceManager.instance.device()

    fun updateDeviceInfo(info: DeviceInfo) = info.save()

    companion object {
        private val manager = DeviceInfoManager()

        @JvmStatic
        fun getInstance() = manager
    }
}
