/*
 * Runs as the final action of a device scan; it logs and then clears the disposable field held by
 * BluetoothStatusListener.
 */
package app.ble.sync;

import app.core.main.util.AppLog;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

public final class ScanFinallyAction implements Action {
    public final BluetoothStatusListener listener;

    @Override // io.reactivex.functions.Action
    public final void run() {
        AppLog.logger.log("scanDevice doFinally ");
        if (this.listener.disposable != null) {
            Disposable disposable = this.listener.disposable;
            if (disposable.isDisposed()) {
                Disposable currentDisposable = this.listener.disposable;
                if (currentDisposable != null) {
                    currentDisposable.dispose();
                }
            }
        }
        // The field is set to null whatever state the disposable was in, so after any scan ends
        // the listener holds no reference to it.
        this.listener.disposable = null;
    }

    public ScanFinallyAction(BluetoothStatusListener bluetoothStatusListener) {
        this.listener = bluetoothStatusListener;
    }
}
