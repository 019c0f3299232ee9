/*
 * Error consumer for the rescan, shared through its single instance, that only logs the name of
 * the thread it runs on. The throwable is neither logged nor rethrown.
 */
package app.ble.sync;

import app.core.main.util.AppLog;
import app.util.AppHelper;
import io.reactivex.functions.Consumer;

public final class ScanErrorLogger<T> implements Consumer<Throwable> {
    public static final ScanErrorLogger instance = new ScanErrorLogger();

    @Override
    public void accept(Throwable th) {
        AppLog.AppLogger appLog = AppLog.logger;
        StringBuilder builder = AppHelper.newBuilderFrom("reScanDevice: onError scanDisposable thread : ");
        Thread currentThread = Thread.currentThread();
        builder.append(currentThread.getName());
        appLog.log(builder.toString());
    }
}
