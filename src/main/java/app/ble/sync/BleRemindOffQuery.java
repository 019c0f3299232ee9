/*
 * Realm query filter, shared through its single instance, that keeps records whose bleMac equals
 * the current device's BLE address and whose remind flag is false. It returns Unit so Kotlin query
 * helpers can take it.
 */
package app.ble.sync;

import io.realm.RealmQuery;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class BleRemindOffQuery extends Lambda implements Function1 {
    public static final BleRemindOffQuery instance = new BleRemindOffQuery();

    @Override
    public Object invoke(Object receiver) {
        RealmQuery realmQuery = (RealmQuery) receiver;
        // The current device is resolved on every invoke.
        realmQuery.equalTo("bleMac", DeviceManager.holder().device().getBleAddress());
        realmQuery.equalTo("remind", Boolean.FALSE);
        return Unit.INSTANCE;
    }

    public BleRemindOffQuery() {
        super(1);
    }
}
