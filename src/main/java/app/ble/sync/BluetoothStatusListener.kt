/*
 * Owns the app's BLE scans and their subscriptions. startScan runs an open-ended scan whose
 * results ScanResultParser handles for one ScanSession. rescan and onTimeout manage the separate
 * targeted scan; its timer and subscription sit in fields that RescanTask fills.
 */
package app.ble.sync

import app.ble.device.DeviceController
import app.core.main.util.AppLog
import com.dradanor.orunningplus.OSportApplciation
import com.dradanor.orunningplus.bean.DeviceInfo
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.disposables.Disposable

/**
 * Scans for watches through RxAndroidBle: the connect screen's scan (disposable), each result
 * classified and posted as SCAN_RESULT, and the rescan for the stored device (scanDisposable, with
 * its timer), whose find the device controller connects.
 */
class BluetoothStatusListener {
    @JvmField
    var disposable: Disposable? = null

    @JvmField
    var scanDisposable: Disposable? = null

    @JvmField
    var scanTimerDisposable: Disposable? = null

    @JvmField
    var deviceController: DeviceController? = null

    /** The client on the app's current Bluetooth adapter. */
    val client: RxBleClient
        get() = RxBleClient.create(OSportApplciation.getContext())

    fun startScan() {
        // Stopping first keeps at most one connect-screen scan running.
        stopScan()
        val session = ScanSession(this)
        disposable = client.scanBleDevices(ScanSettings.Builder().build())
            .doFinally(ScanFinallyAction(this))
            .subscribe({ ScanResultParser(session, it).run() }, { AppLog.warn("scan failed $it") })
    }

    fun stopScan() {
        disposable?.dispose()
    }

    fun initDeviceController() {
        deviceController = DeviceController()
    }

    fun rescan(device: DeviceInfo) = RescanTask(this, device).run()

    /** The stored device was not found in time: the scan stops and the connection counts as failed. */
    fun onTimeout() {
        // Only the targeted scan stops; any connect-screen scan keeps running.
        scanDisposable?.dispose()
        // This state also schedules a reconnect through ConnectStateNotifier.
        ConnectStateNotifier.getInstance().notifyState("CONNECTION_FAILED_RECONNECT")
    }

    companion object {
        /**
         * Created on the first access of value, then shared.
         */
        @JvmField
        val instance: Lazy<BluetoothStatusListener> = lazy { BluetoothStatusListener() }
    }
}
