/*
 * A Realm query filter that matches records whose pkg field equals the package name.
 * isNotifyEnabled uses it to read the stored switch state.
 */
package com.dradanor.orunningplus.function.notification;

import io.realm.RealmQuery;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PckQuery extends Lambda implements Function1 {
    public final String pck;

    @Override
    public Object invoke(Object receiver) {
        ((RealmQuery) receiver).equalTo("pkg", this.pck);
        return Unit.INSTANCE;
    }

    public PckQuery(String pck) {
        super(1);
        this.pck = pck;
    }
}
