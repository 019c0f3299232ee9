/*
 * Hands each device that a scan found to a new connect task, which runs at once on the caller's
 * thread.
 */
package app.ble.device

import app.ble.sync.BleConnectTask
import app.ble.sync.BleConnectionManager
import com.dradanor.orunningplus.bean.BluetoothDeviceInfo

/** Connects a device that a scan found. */
class DeviceController {
    fun onDeviceFound(device: BluetoothDeviceInfo) = BleConnectTask(BleConnectionManager.instance(), device).run()
}
