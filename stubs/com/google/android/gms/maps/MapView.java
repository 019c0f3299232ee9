/* Stand-in for Play services' MapView (a map renderer is not rebuilt): a plain view holding one map. */
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Called at once here; Play services calls back later.
        callback.onMapReady(map);
    }
}
