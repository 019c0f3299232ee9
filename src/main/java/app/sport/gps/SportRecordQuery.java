/*
 * Builds the filter for a stored sport record that matches the current session. Applied to a
 * RealmQuery receiver, it adds equality conditions on macAddress, on the activity's sportTime,
 * steps, calories and distance, and on the year, month and day given at construction.
 */
package app.sport.gps;

import com.dradanor.orunningplus.function.main.startSport.GpsSportActivity;

import io.realm.RealmQuery;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SportRecordQuery extends Lambda implements Function1 {
    public final GpsSportActivity activity;
    public final int yearDate;
    public final int monthDate;
    public final int dayDate;

    @Override
    public Object invoke(Object receiver) {
        RealmQuery query = (RealmQuery) receiver;
        query.equalTo("macAddress", "");
        // Activity fields are read when invoke runs, not when this object is built; calories and
        // distance are compared as exact floats.
        query.equalTo("sportTime", activity.sportTime);
        query.equalTo("step", activity.steps);
        query.equalTo("calories", activity.calories);
        query.equalTo("distance", activity.totalDistance);
        query.equalTo("year", yearDate);
        query.equalTo("month", monthDate);
        query.equalTo("day", dayDate);
        return Unit.INSTANCE;
    }

    public SportRecordQuery(GpsSportActivity activity, int yearDate, int monthDate, int dayDate) {
        super(1);
        this.activity = activity;
        this.yearDate = yearDate;
        this.monthDate = monthDate;
        this.dayDate = dayDate;
    }
}
