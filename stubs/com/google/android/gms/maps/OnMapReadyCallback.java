/* Stand-in for Play services' OnMapReadyCallback (not served). */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
