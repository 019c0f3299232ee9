/*
 * Transfer listener for a dial file send that turns the SDK callbacks into EventBus events. An
 * error posts DIAL_SEND_END with false, completion posts it with true, and each progress change
 * posts DIAL_SEND_PROGRESS with the reported value. The start callback only logs.
 */
package app.ble.sync;

import com.crrepa.ble.conn.listener.CRPFileTransListener;

import app.core.main.event.BusEvent;
import org.greenrobot.eventbus.EventBus;
import app.core.main.util.AppLog;

public final class DialSendListener implements CRPFileTransListener {
    @Override
    public void onError(int i) {
        AppLog.logger.log("onError: " + i);
        EventBus.getDefault().post(new BusEvent("DIAL_SEND_END", Boolean.FALSE));
    }

    @Override
    public void onTransCompleted() {
        AppLog.logger.log("onTransCompleted");
        EventBus.getDefault().post(new BusEvent("DIAL_SEND_END", Boolean.TRUE));
    }

    @Override
    public void onTransProgressChanged(int i) {
        AppLog.logger.log("onTransProgressChanged: " + i);
        EventBus.getDefault().post(new BusEvent("DIAL_SEND_PROGRESS", Integer.valueOf(i)));
    }

    @Override
    public void onTransProgressStarting() {
        AppLog.logger.log("onTransProgressStarting");
    }
}
