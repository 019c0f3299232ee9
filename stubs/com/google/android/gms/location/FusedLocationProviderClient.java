/*
 * Stand-in for Play services' FusedLocationProviderClient (not served; there is no GPS here): in
 * mock mode, each location given to setMockLocation becomes the last location and is delivered
 * to every registered callback.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FusedLocationProviderClient {
    private final List<LocationCallback> callbacks = new ArrayList<>();
    private Location lastLocation;
    private boolean mockMode;

    public Task<Location> getLastLocation() {
        return new Task<>(lastLocation, null);
    }

    /**
     * The request and looper are ignored: callbacks run on the thread that calls setMockLocation,
     * not on the given looper as in Play services.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        callbacks.add(callback);
        return new Task<>(null, null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        callbacks.remove(callback);
        return new Task<>(null, null);
    }

    public Task<Void> setMockMode(boolean mockMode) {
        this.mockMode = mockMode;
        return new Task<>(null, null);
    }

    public Task<Void> setMockLocation(Location location) {
        if (!mockMode) {
            return new Task<>(null, new IllegalStateException("mock mode is off"));
        }
        lastLocation = location;
        for (LocationCallback callback : new ArrayList<>(callbacks)) {
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }
        return new Task<>(null, null);
    }
}
