/*
 * A Realm query filter that setNotifyEnabled uses to pick the records to delete. Its invoke
 * matches only pkg against pck; the bean and the flag passed to the constructor are stored but
 * never read.
 */
package com.dradanor.orunningplus.function.notification;

import com.dradanor.orunningplus.bean.NotificationBean;

import io.realm.RealmQuery;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PckUpdateQuery extends Lambda implements Function1 {
    public final NotificationBean notifi;
    public final String pck;
    public final boolean isOpen;

    @Override
    public Object invoke(Object receiver) {
        ((RealmQuery) receiver).equalTo("pkg", this.pck);
        return Unit.INSTANCE;
    }

    public PckUpdateQuery(NotificationBean notifi, String pck, boolean isOpen) {
        super(1);
        this.notifi = notifi;
        this.pck = pck;
        this.isOpen = isOpen;
    }
}
