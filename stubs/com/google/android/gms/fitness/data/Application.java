/* Stand-in for Play services' fitness Application (not served): the app a data source belongs to. */
package com.google.android.gms.fitness.data;

public final class Application {
    public static final Application GMS = new Application("com.google.android.gms");

    public final String packageName;

    public Application(String packageName) {
        this.packageName = packageName;
    }
}
