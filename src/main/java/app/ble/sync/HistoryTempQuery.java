/*
 * Realm filter that matches a stored history temperature record by device MAC, the isHistory flag,
 * an exact timestamp and an exact temperature. The timestamp is taken from HealthDataRecorder's
 * static fields, from year down to second.
 */
package app.ble.sync;

import app.main.core.data.HealthDataRecorder;
import io.realm.RealmQuery;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HistoryTempQuery extends Lambda implements Function1 {
    public final String macAddress;
    public final float temp;

    @Override
    public Object invoke(Object receiver) {
        RealmQuery realmQuery = (RealmQuery) receiver;
        realmQuery.equalTo("macAddress", this.macAddress);
        realmQuery.equalTo("isHistory", Boolean.TRUE);
        // The time fields are read when invoke runs, not when the filter is built, so they must
        // already hold the record's time when the query executes.
        realmQuery.equalTo("year", HealthDataRecorder.year);
        realmQuery.equalTo("month", HealthDataRecorder.month);
        realmQuery.equalTo("day", HealthDataRecorder.day);
        realmQuery.equalTo("hour", HealthDataRecorder.hour);
        realmQuery.equalTo("minute", HealthDataRecorder.minute);
        realmQuery.equalTo("second", HealthDataRecorder.second);
        realmQuery.equalTo("temp", this.temp);
        return Unit.INSTANCE;
    }

    public HistoryTempQuery(String macAddress, float temp) {
        super(1);
        this.macAddress = macAddress;
        this.temp = temp;
    }
}
