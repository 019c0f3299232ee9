/*
 * Handles a timed heart-rate measurement report for one device. It looks up the first RemindBean
 * with this device's MAC and type 1, sets that reminder's open flag from the reported value and
 * writes the reminder back. If no such reminder exists, the report is dropped.
 */
package app.ble.sync;

import com.crrepa.ble.conn.callback.CRPDeviceTimingMeasureHeartRateCallback;
import com.dradanor.orunningplus.bean.RemindBean;
import com.vicpin.krealmextensions.RealmExtensionsKt;

import io.realm.RealmQuery;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HeartRateTimingCallback implements CRPDeviceTimingMeasureHeartRateCallback {
    public final String deviceMac;

    final class TimingRemindQuery extends Lambda implements Function1 {
        @Override
        public Object invoke(Object receiver) {
            RealmQuery realmQuery = (RealmQuery) receiver;
            realmQuery.equalTo("bleMac", HeartRateTimingCallback.this.deviceMac);
            realmQuery.equalTo("type", 1);
            return Unit.INSTANCE;
        }

        TimingRemindQuery() {
            super(1);
        }
    }

    public HeartRateTimingCallback(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    @Override
    public final void onTimingMeasure(int i) {
        RemindBean remindBean = RealmExtensionsKt.queryFirst(new RemindBean(), new TimingRemindQuery());
        if (remindBean != null) {
            // Only the value 5 sets the reminder open; any other value, including 0, closes it.
            remindBean.setOpen(i == 5);
            RealmExtensionsKt.create(remindBean);
        }
    }
}
