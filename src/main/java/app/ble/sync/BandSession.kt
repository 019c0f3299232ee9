/*
 * Connects a FitCloud band through WristbandManager and tracks its link state. Every state change
 * is reported through ConnectStateNotifier. On connecting, the band's history sync and its
 * dial-info request each start with their own subscription.
 */
package app.ble.sync

import app.core.main.util.AppLog
import com.dradanor.orunningplus.OSportApplciation
import com.dradanor.orunningplus.bean.BluetoothDeviceInfo
import com.htsmart.wristband2.WristbandManager
import com.htsmart.wristband2.bean.SyncDataRaw
import io.reactivex.CompletableSource

/** The FitCloud band's session: once connected, its history is synced and its dial info stored. */
class BandSession private constructor() : DeviceManager, WristbandManager.ConnectionListener {
    @JvmField
    var connection: WristbandManager? = null

    @JvmField
    var lcd = 0
    /**
     * Set only by the connection listener; isConnected reads it.
     */
    private var connected = false

    override fun connectDevice(device: BluetoothDeviceInfo) {
        connection = WristbandManager.connect(OSportApplciation.getContext(), device.scanResult.bleDevice.macAddress, this)
    }

    override fun isConnected() = connected

    override fun onConnectionStateChange(connected: Boolean) {
        this.connected = connected
        // A drop reports CONNECTION_FAILED_RECONNECT, which schedules a reconnect.
        ConnectStateNotifier.getInstance().notifyState(if (connected) "CONNECTION_SUCCESS" else "CONNECTION_FAILED_RECONNECT")
        if (connected) {
            // Nothing is synced while connection is still null.
            connection?.run {
                syncData().flatMapCompletable(SyncDataConsumer<SyncDataRaw, CompletableSource>(this@BandSession))
                    .subscribe({ AppLog.log("fitcloud sync done") }, { AppLog.warn("fitcloud sync failed $it") })
                requestDialBinInfo().subscribe(DialInfoObserver(this@BandSession))
            }
        }
    }

    companion object {
        @JvmField
        val instance = BandSession()

        /**
         * Null when no band has been connected.
         */
        @JvmStatic
        fun getConfig() = instance.connection?.wristbandConfig
    }
}
