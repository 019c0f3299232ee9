package com.dradanor.orunningplus.function.notification;

import com.dradanor.orunningplus.bean.NotificationBean;

import io.realm.RealmQuery;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Update block for setNotifyEnabled. Its invoke uses only field pkg and the package, and the
 * receiver must be a RealmQuery.
 */
public final class PckUpdateQuery extends Lambda implements Function1 {
    public final NotificationBean $notifi$inlined;
    public final String $pck$inlined;
    public final boolean $boolean$inlined;

    @Override
    public Object invoke(Object receiver) {
        ((RealmQuery) receiver).f("pkg", this.$pck$inlined);
        return Unit.INSTANCE;
    }

    public PckUpdateQuery(NotificationBean notifi, String pck, boolean isOpen) {
        super(1);
        this.$notifi$inlined = notifi;
        this.$pck$inlined = pck;
        this.$boolean$inlined = isOpen;
    }
}
