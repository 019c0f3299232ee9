/*
 * A Kotlin one-argument lambda, written as a class, that narrows a RealmQuery in place to a
 * history blood-pressure record. The record must match this device, both pressures and the exact
 * date; the lambda returns Unit.
 */
package app.ble.sync;

import java.util.Date;

import io.realm.RealmQuery;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Realm query filter for a history blood pressure of the device: the same values at the same time.
 */
public final class BloodPressureQuery extends Lambda implements Function1 {
    public final String macAddress;
    public final int sbp;
    public final int dbp;
    public final Date date;

    public BloodPressureQuery(String macAddress, int sbp, int dbp, Date date) {
        // Arity 1, as Function1 requires.
        super(1);
        this.macAddress = macAddress;
        this.sbp = sbp;
        this.dbp = dbp;
        this.date = date;
    }

    @Override
    public Object invoke(Object receiver) {
        RealmQuery realmQuery = (RealmQuery) receiver;
        realmQuery.equalTo("macAddress", this.macAddress);
        realmQuery.equalTo("sbp", this.sbp);
        realmQuery.equalTo("dbp", this.dbp);
        realmQuery.equalTo("date", this.date);
        // Only history records match, so live readings with the same values are left out.
        realmQuery.equalTo("isHistory", Boolean.TRUE);
        return Unit.INSTANCE;
    }
}
