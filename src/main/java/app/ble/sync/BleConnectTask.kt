/*
 * Picks the manager for the stored device type, registers its connect listener and only then
 * connects, so the listener is in place before the attempt starts.
 */
package app.ble.sync

import com.dradanor.orunningplus.bean.BluetoothDeviceInfo

/** Connects a watch through the manager of the stored device type. */
class BleConnectTask(val connectionManager: BleConnectionManager, val device: BluetoothDeviceInfo) : Runnable {
    override fun run() {
        val manager = DeviceManager.holder()
        manager.registerConnectListener()
        manager.connectDevice(device)
    }
}
