/*
 * A Realm query filter that keeps only records whose pkg field equals the given package name.
 * setNotifyEnabled uses it to find an existing record.
 */
package com.dradanor.orunningplus.function.notification;

import io.realm.RealmQuery;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PckLookupQuery extends Lambda implements Function1 {
    public final String pck;

    @Override
    public Object invoke(Object receiver) {
        ((RealmQuery) receiver).equalTo("pkg", this.pck);
        // Returns Unit because the filter works only by changing the query it receives.
        return Unit.INSTANCE;
    }

    public PckLookupQuery(String pck) {
        super(1);
        this.pck = pck;
    }
}
