package app.ble.sync;

import com.dradanor.orunningplus.bean.RemindBean;

import io.realm.RealmQuery;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Narrows a Realm query by five fields of item: bleMac, type, startHour, startMinute and repeat.
 * It returns Unit because it is used as a Kotlin function.
 */
public final class RemindBeanQuery extends Lambda implements Function1 {
    public final RemindBean item;

    @Override
    public Object invoke(Object receiver) {
        RealmQuery realmQuery = (RealmQuery) receiver;
        realmQuery.equalTo("bleMac", this.item.getBleMac());
        realmQuery.equalTo("type", this.item.getType());
        realmQuery.equalTo("startHour", this.item.getStartHour());
        realmQuery.equalTo("startMinute", this.item.getStartMinute());
        realmQuery.equalTo("repeat", this.item.getRepeat());
        return Unit.INSTANCE;
    }

    public RemindBeanQuery(RemindBean remindBean) {
        super(1);
        this.item = remindBean;
    }
}
