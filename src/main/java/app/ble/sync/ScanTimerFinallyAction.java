/*
 * Finally action for the rescan's timer, shared through its single instance. It only logs the name
 * of the thread it runs on and does no cleanup itself.
 */
package app.ble.sync;

import app.core.main.util.AppLog;
import app.util.AppHelper;
import io.reactivex.functions.Action;

public final class ScanTimerFinallyAction implements Action {
    public static final ScanTimerFinallyAction instance = new ScanTimerFinallyAction();

    @Override
    public final void run() {
        AppLog.AppLogger appLog = AppLog.logger;
        StringBuilder builder = AppHelper.newBuilderFrom("reScanDevice: doFinally scanTimerDisposable thread : ");
        Thread currentThread = Thread.currentThread();
        builder.append(currentThread.getName());
        appLog.log(builder.toString());
    }
}
