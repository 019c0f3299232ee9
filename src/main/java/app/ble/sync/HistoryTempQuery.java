package app.ble.sync;

import app.main.core.data.HealthDataRecorder;
import io.realm.RealmQuery;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Narrows a Realm query to history temperature records for one mac address and the given temp.
 */
public final class HistoryTempQuery extends Lambda implements Function1 {
    public final String $macAddress;
    public final float $temp;

    @Override
    public Object invoke(Object receiver) {
        RealmQuery realmQuery = (RealmQuery) receiver;
        realmQuery.f("macAddress", this.$macAddress);
        realmQuery.c("isHistory", Boolean.TRUE);
        // The timestamp fields are read from HealthDataRecorder's statics when invoke runs, so
        // they must already hold the wanted time.
        realmQuery.e("year", HealthDataRecorder.year);
        realmQuery.e("month", HealthDataRecorder.month);
        realmQuery.e("day", HealthDataRecorder.day);
        realmQuery.e("hour", HealthDataRecorder.hour);
        realmQuery.e("minute", HealthDataRecorder.minute);
        realmQuery.e("second", HealthDataRecorder.second);
        realmQuery.d("temp", this.$temp);
        return Unit.INSTANCE;
    }

    public HistoryTempQuery(String str, float f) {
        super(1);
        this.$macAddress = str;
        this.$temp = f;
    }
}
