/*
 * Realm query filter, shared through its single instance, that keeps records whose remind flag is
 * false. Unlike BleRemindOffQuery, it does not restrict the match by device address.
 */
package app.ble.sync;

import io.realm.RealmQuery;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DisabledRemindQuery extends Lambda implements Function1 {
    public static final DisabledRemindQuery instance = new DisabledRemindQuery();

    @Override
    public Object invoke(Object receiver) {
        RealmQuery realmQuery = (RealmQuery) receiver;
        realmQuery.equalTo("remind", Boolean.FALSE);
        return Unit.INSTANCE;
    }

    public DisabledRemindQuery() {
        super(1);
    }
}
