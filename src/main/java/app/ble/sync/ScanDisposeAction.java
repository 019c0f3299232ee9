/*
 * Finally action for a device rescan. It logs the name of the thread it runs on, clears the
 * listener's scanDisposable reference and disposes the scan timer. It reaches the listener through
 * the RescanTask it was built with, so it works on the same BluetoothStatusListener state as the
 * other scan handlers.
 */
package app.ble.sync;

import app.core.main.util.AppLog;
import app.util.AppHelper;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

public final class ScanDisposeAction implements Action {
    public final RescanTask owner;

    public ScanDisposeAction(RescanTask rescanTask) {
        this.owner = rescanTask;
    }

    @Override
    public final void run() {
        AppLog.AppLogger appLog = AppLog.logger;
        StringBuilder builder = AppHelper.newBuilderFrom("reScanDevice: doFinally scanDisposable thread : ");
        Thread currentThread = Thread.currentThread();
        builder.append(currentThread.getName());
        appLog.log(builder.toString());
        BluetoothStatusListener bluetoothStatusListener = this.owner.listener;
        Disposable scanDisposable = bluetoothStatusListener.scanDisposable;
        if (scanDisposable != null) {
            if (scanDisposable.isDisposed()) {
                Disposable currentScan = bluetoothStatusListener.scanDisposable;
                if (currentScan != null) {
                    currentScan.dispose();
                }
            }
        }
        // With the reference cleared, a later scan can store a new one; disposing the timer as
        // well keeps it from firing after the scan has ended.
        this.owner.listener.scanDisposable = null;
        Disposable scanTimerDisposable = this.owner.listener.scanTimerDisposable;
        if (scanTimerDisposable != null) {
            scanTimerDisposable.dispose();
        }
    }
}
