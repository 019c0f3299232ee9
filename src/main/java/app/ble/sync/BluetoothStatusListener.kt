package app.ble.sync

import app.core.main.util.AppLog
import com.dradanor.orunningplus.OSportApplciation
import com.dradanor.orunningplus.bean.BluetoothDeviceInfo
import com.dradanor.orunningplus.bean.DeviceInfo
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.scan.IsConnectable
import com.polidea.rxandroidble2.scan.ScanCallbackType
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.disposables.Disposable

/** Scans for watches through RxAndroidBle; each result is classified and posted as SCAN_RESULT. */
class BluetoothStatusListener {
    @JvmField
    var scanDisposable: Disposable? = null

    /** The client on the app's current Bluetooth adapter. */
    private val client: RxBleClient
        get() = RxBleClient.create(OSportApplciation.getContext())

    fun startScan() {
        stopScan()
        val session = ScanSession(this)
        scanDisposable = client.scanBleDevices(ScanSettings.Builder().build())
            .subscribe({ ScanResultParser(session, it).run() }, { AppLog.warn("scan failed $it") })
    }

    fun stopScan() {
        scanDisposable?.dispose()
        scanDisposable = null
    }

    /** The stored watch as a connection takes it, without a scan. */
    fun storedDevice(info: DeviceInfo) = BluetoothDeviceInfo(
        ScanResult(client.getBleDevice(info.bleAddress), 0, 0, ScanCallbackType.CALLBACK_TYPE_UNSPECIFIED, null, IsConnectable.LEGACY_UNKNOWN),
        info.deviceType ?: "", false, info.bleName ?: ""
    )

    companion object {
        @JvmField
        val instance: Lazy<BluetoothStatusListener> = lazy { BluetoothStatusListener() }
    }
}
