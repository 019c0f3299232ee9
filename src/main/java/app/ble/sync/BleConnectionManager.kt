/*
 * A singleton that starts a connection to the stored device by rescanning for it and lets the
 * shared BLE link go. It reads connection state from the current type's manager and reports it
 * through ConnectStateNotifier.
 */
package app.ble.sync

import app.bluetooth.command.BluetoothManager
import app.core.main.util.AppLog
import com.dradanor.orunningplus.bean.DeviceInfo

/** Connects the stored device through the manager of its type. */
class BleConnectionManager private constructor() {

    var deviceInfo: DeviceInfo? = null

    /**
     * Asks holder on every read, so a changed device type is picked up.
     */
    val isConnected: Boolean
        get() = DeviceManager.holder().isConnected()

    fun loadDeviceInfo(): DeviceInfo = DeviceManager.instance.device()

    fun updateState(state: String) = ConnectStateNotifier.getInstance().notifyState(state)

    /** Lets the current connection go. */
    fun release() {
        BluetoothManager.getInstance().ble_bluetooth?.release()
        // Also drops any pending reconnect, so a released watch is not connected again ten seconds
        // later.
        ConnectStateNotifier.getInstance().cancelReconnect()
    }

    /** Looks for the stored device and connects it when found; does nothing while none is stored. */
    fun connect() {
        val device = loadDeviceInfo()
        // An empty address means there is nothing to look for.
        if (device.bleAddress.isEmpty()) {
            return
        }
        AppLog.info("connect ${device.deviceType} ${device.bleAddress}")
        // Connecting happens later, when the rescan finds the device; connect itself returns at
        // once.
        BluetoothStatusListener.instance.value.rescan(device)
    }

    companion object {
        private val manager = BleConnectionManager()

        @JvmStatic
        fun instance() = manager
    }
}
