/*
 * One targeted scan run. It stops the listener's earlier scan and timer, then starts a scan whose
 * results ScanResultConsumer checks, plus a 20-second timer whose firing runs TimeoutTask.
 */
package app.ble.sync

import com.dradanor.orunningplus.bean.DeviceInfo
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/** Scans for the stored device by its address; found, it is connected, else the time runs out. A running rescan stops first. */
class RescanTask(@JvmField val listener: BluetoothStatusListener, @JvmField val device: DeviceInfo) : Runnable {
    override fun run() {
        listener.scanDisposable?.dispose()
        listener.scanTimerDisposable?.dispose()
        // Stored in the listener, so a later rescan or onTimeout can dispose of it.
        listener.scanDisposable = listener.client.scanBleDevices(ScanSettings.Builder().build())
            .doOnSubscribe(ScanSubscribeLogger.instance)
            .doFinally(ScanDisposeAction(this))
            .subscribe(ScanResultConsumer<Any>(this), ScanErrorLogger.instance)
        // The timer runs on the main thread, so TimeoutTask runs there too.
        listener.scanTimerDisposable = Observable.timer(TIMEOUT_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .doFinally(ScanTimerFinallyAction.instance)
            .subscribe { TimeoutTask(listener).run() }
    }

    companion object {
        const val TIMEOUT_SECONDS = 20L
    }
}
