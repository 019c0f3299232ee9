/*
 * Period-time callback, shared through its single instance, whose method has an empty body, so
 * every report passed to it is ignored.
 */
package app.ble.sync;

import com.crrepa.ble.conn.bean.CRPPeriodTimeInfo;
import com.crrepa.ble.conn.callback.CRPDevicePeriodTimeCallback;

public final class NoOpPeriodTimeCallback implements CRPDevicePeriodTimeCallback {
    public static final NoOpPeriodTimeCallback instance = new NoOpPeriodTimeCallback();

    @Override
    public final void onPeriodTime(int i, CRPPeriodTimeInfo periodTimeInfo) {
    }
}
