/*
 * Handles the result of a last-known-location request. On success it stores the fix in the
 * activity, converts its coordinates and passes them to updateLocation. In every case it then
 * starts continuous location updates.
 */
package app.sport.gps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dradanor.orunningplus.function.main.startSport.GpsSportActivity;

import app.core.main.util.AppLog;
import app.common.CoordinateConverter;
import app.common.GeoPoint;
import app.util.AppHelper;

public final class LastLocationListener<TResult> implements OnCompleteListener<Location> {
    public final GpsSportActivity activity;

    @Override
    public final void onComplete(Task<Location> task) {
        if (task.isSuccessful()) {
            AppLog.AppLogger logger = AppLog.logger;
            String message = AppHelper.newBuilderFrom("task.result   ").append((Location) task.getResult()).toString();
            logger.debug(message);
            // A successful task can still carry a null result, so lastLocation may become null,
            // and then the map step is skipped.
            this.activity.lastLocation = (Location) task.getResult();
            Location location = this.activity.lastLocation;
            if (location != null) {
                GeoPoint point = CoordinateConverter.convert(location.getLatitude(), location.getLongitude());
                // When CoordinateConverter returns null, the raw latitude and longitude are used
                // unchanged.
                if (point == null) {
                    this.activity
                            .updateLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                } else {
                    this.activity
                            .updateLocation((new LatLng(point.latitude, point.longitude)));
                }
            }
        }
        // This sits outside the success check, so a failed request still starts location updates.
        this.activity.startLocationUpdates();
    }

    public LastLocationListener(GpsSportActivity activity) {
        this.activity = activity;
    }
}
