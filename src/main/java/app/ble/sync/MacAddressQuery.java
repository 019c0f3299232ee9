/*
 * Works as a Realm query filter: when invoked on a RealmQuery it adds two equality conditions,
 * macAddress equal to the held address and isHistory false, then returns Unit.
 */
package app.ble.sync;

import io.realm.RealmQuery;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MacAddressQuery extends Lambda implements Function1 {
    public final String macAddress;

    public MacAddressQuery(String macAddress) {
        super(1);
        this.macAddress = macAddress;
    }

    @Override
    public Object invoke(Object receiver) {
        RealmQuery realmQuery = (RealmQuery) receiver;
        realmQuery.equalTo("macAddress", this.macAddress);
        realmQuery.equalTo("isHistory", false);
        return Unit.INSTANCE;
    }
}
