/* Stand-in for Play services' LocationRequest (not served): how often locations are wanted. */
package com.google.android.gms.location;

public final class LocationRequest {
    public long intervalMillis;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        intervalMillis = millis;
        return this;
    }
}
