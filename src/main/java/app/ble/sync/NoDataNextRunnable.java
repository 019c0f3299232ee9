/*
 * Timeout callback for the watch manager: when no data has come back in time, it logs that and
 * asks the manager to send the next queued command.
 */
package app.ble.sync;

import app.core.main.util.AppLog;
import app.ble.util.TimeoutHelper;

public final class NoDataNextRunnable implements TimeoutHelper.Callback {
    public final WatchManager owner;

    public NoDataNextRunnable(WatchManager watchManager) {
        this.owner = watchManager;
    }

    @Override
    public final void run() {
        AppLog.logger.info("无数据返回 下一条");
        this.owner.sendNextQueued();
    }
}
