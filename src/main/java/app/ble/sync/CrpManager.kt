/*
 * A singleton that connects a CRP watch through its SDK and reports each state change through
 * ConnectStateNotifier. On connecting it issues three settings queries, each answered by its own
 * callback. Sending a watch-face background starts with a layout query whose handler carries the
 * picture further; with no connection it sends nothing and returns null.
 */
package app.ble.sync

import com.crrepa.ble.conn.CRPBleConnection
import com.crrepa.ble.conn.listener.CRPBleConnectionStateListener
import com.dradanor.orunningplus.OSportApplciation
import com.dradanor.orunningplus.bean.BluetoothDeviceInfo

/**
 * The CRP watch's session: its SDK connection; once connected it reads the watch's timed heart
 * rate, drink-water and period settings, and it sends a watch-face background from a picture.
 */
class CrpManager private constructor() : DeviceManager, CRPBleConnectionStateListener {
    @JvmField
    var bleConnection: CRPBleConnection? = null
    /**
     * Kept from connectDevice so the heart-rate callback can tie its data to this watch.
     */
    private var mac = ""
    private var connected = false

    override fun connectDevice(device: BluetoothDeviceInfo) {
        mac = device.scanResult.bleDevice.macAddress
        bleConnection = CRPBleConnection.connect(OSportApplciation.getContext(), mac, this)
    }

    override fun isConnected() = connected

    override fun onConnectionStateChange(state: Int) {
        // Only state 2 counts as connected; any other state is reported as a failure and schedules
        // a reconnect.
        connected = state == 2
        if (connected) {
            bleConnection?.run {
                queryTimingMeasureHeartRate(HeartRateTimingCallback(mac))
                queryDrinkWaterPeriod(NoOpDrinkWaterPeriodCallback.instance)
                queryPeriodTime(0, NoOpPeriodTimeCallback.instance)
            }
        }
        ConnectStateNotifier.getInstance().notifyState(if (connected) "CONNECTION_SUCCESS" else "CONNECTION_FAILED_RECONNECT")
    }

    /** Sends the picture as the watch face's background, in the watch's layout. */
    fun sendWatchFaceBackground(imagePath: String) = bleConnection?.queryWatchFaceLayout(WatchFaceLayoutHandler(this, imagePath))

    companion object {
        @JvmField
        val instance = CrpManager()
    }
}
