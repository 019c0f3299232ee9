/* Stand-in for Play services' Marker (not served): a marker's place and rotation on the map. */
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private float rotation;
    public final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        // Flat and anchor are dropped here, unlike Play services.
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
