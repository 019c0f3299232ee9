/* Stand-in for Play services' fitness Application (not served): the app a data source belongs to. */
package com.google.android.gms.fitness.data;

public final class zza {
    public static final zza a = new zza("com.google.android.gms");

    public final String packageName;

    public zza(String packageName) {
        this.packageName = packageName;
    }
}
