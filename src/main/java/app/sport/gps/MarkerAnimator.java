/*
 * Moves a map marker in a straight line from its start to a target position over 500 ms while
 * blending its rotation. Each run computes the elapsed fraction and places the marker at that mix
 * of start and target. It then reposts itself on the handler every 16 ms until the fraction
 * reaches 1.
 */
package app.sport.gps;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

//匀速移动
public final class MarkerAnimator implements Runnable {
    /**
     * SystemClock.uptimeMillis() taken when the animator is created; elapsed time is measured
     * against it.
     */
    public final long startTime;
    public final Interpolator interpolator;
    public final LatLng targetPosition;
    public final LatLng currentPosition;
    public final float targetRotation;
    public final float currentRotation;

    public final Marker marker;
    public final Handler handler;

    @Override
    public void run() {
        long elapsed = SystemClock.uptimeMillis() - this.startTime;
        // The span is fixed at 500 ms and clamped at 1. After 250 ms the fraction is 0.5, so the
        // marker sits halfway along and its rotation is halfway between the two angles.
        float fraction = this.interpolator.getInterpolation(Math.min(1f, (float) elapsed / 500L));
        double progress = fraction;
        LatLng target = this.targetPosition;
        double lng = progress * target.longitude;
        float f = 1 - fraction;
        LatLng current = this.currentPosition;
        double lng2 = lng + f * current.longitude;
        double lat = progress * target.latitude;
        double lat2 = f * current.latitude;
        float rotation = this.targetRotation * fraction + f * this.currentRotation;
        this.marker.setPosition(new LatLng(lat + lat2, lng2));
        this.marker.setRotation(rotation);
        // Reposts until the fraction reaches 1. A late frame is held at 1, so the last frame lands
        // on the target.
        if (progress < 1.0) {
            this.handler.postDelayed(this, 16L);
        }
    }

    public MarkerAnimator(long time, Interpolator interpolator, long duration, LatLng targetPosition, LatLng currentPosition, float targetRotation, float currentRotation, Marker marker, Handler handler) {
        this.startTime = time;
        this.interpolator = interpolator;
        this.targetPosition = targetPosition;
        this.currentPosition = currentPosition;
        this.targetRotation = targetRotation;
        this.currentRotation = currentRotation;
        this.marker = marker;
        this.handler = handler;
    }
}
