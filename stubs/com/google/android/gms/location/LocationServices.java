/* Stand-in for Play services' LocationServices (not served): one location client for the app. */
package com.google.android.gms.location;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public final class LocationServices {
    private static final Map<Context, FusedLocationProviderClient> CLIENTS = new WeakHashMap<>();

    private LocationServices() {
    }

    public static synchronized FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return CLIENTS.computeIfAbsent(context.getApplicationContext(), c -> new FusedLocationProviderClient());
    }
}
