/*
 * Subscribe hook for the rescan, shared through its single instance, that logs the name of the
 * thread the scan was subscribed on. It ignores the Disposable it is given.
 */
package app.ble.sync;

import app.core.main.util.AppLog;
import app.util.AppHelper;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class ScanSubscribeLogger<T> implements Consumer<Disposable> {
    public static final ScanSubscribeLogger instance = new ScanSubscribeLogger();

    @Override
    public void accept(Disposable disposable) {
        AppLog.AppLogger appLog = AppLog.logger;
        StringBuilder builder = AppHelper.newBuilderFrom("reScanDevice: doOnSubscribe scanDisposable thread : ");
        Thread currentThread = Thread.currentThread();
        builder.append(currentThread.getName());
        appLog.log(builder.toString());
    }
}
