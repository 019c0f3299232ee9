/*
 * Processes each batch of GPS fixes for a running workout. Every fix updates pace when it carries
 * speed and passes its converted coordinates to updateLocation. It also creates and animates the
 * position marker and adds the point to the drawn path. The batch is then appended to the
 * activity's location list, and distance, speed and calories are recomputed from the first fix of
 * that list onward. Finally it speaks each target prompt once and pushes the distance and speed
 * items. All results live in GpsSportActivity fields, which StepCountListener and SportRecordQuery
 * also use.
 */
package app.sport.gps;

import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.dradanor.fitness4kids.R;
import com.dradanor.orunningplus.OSportApplciation;
import com.dradanor.orunningplus.function.main.startSport.GpsSportActivity;
import com.dradanor.orunningplus.view.them.ThemeTextView;

import app.core.main.util.AppLog;
import app.common.CoordinateConverter;
import app.common.GeoPoint;
import app.core.main.util.PreferenceStore;
import app.common.SportFormat;
import app.ble.sync.DeviceManager;
import app.util.AppHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

public final class LocationUpdateCallback extends LocationCallback {
    public final GpsSportActivity activity;

    @Override
    public void onLocationResult(LocationResult locationResult) {
        if (locationResult != null) {
            List<Location> locs = locationResult.getLocations();

            for (Location item : locs) {
                AppLog.AppLogger logger = AppLog.logger;
                String msg = "it   " + item + "  ";

                logger.debug(msg);
                // Fixes without speed leave pace untouched. Speed in m/s times 3.6 gives km/h, and
                // 3600 divided by that gives seconds per km: 2.5 m/s gives 9 km/h and a pace of
                // 400 s.
                if (item.getSpeed() > 0) {
                    activity.currentSpeed = item.getSpeed() * (float) 3.6;
                    activity.currentPace = (float) 3600 / activity.currentSpeed;
                    activity.paceText = SportFormat.formatPace(activity.currentPace);
                    //配速
                    TextView paceView = (ThemeTextView) activity.findCachedViewById(R.id.ttv_pace);
                    paceView.setText(activity.paceText);
                    TextView paceView2 = (ThemeTextView) activity.findCachedViewById(R.id.ttv_pace_2);
                    paceView2.setText(activity.paceText);
                    // msg is reused to hold the distance unit, which is passed together with the
                    // pace as item 4.
                    msg = SportFormat.distanceUnit();
                    activity.updateSportItem(activity.paceText, msg, 4);
                }

                GeoPoint pos = CoordinateConverter.convert(item.getLatitude(), item.getLongitude());
                // When conversion returns null, the raw coordinates are used, and the marker is
                // neither created nor animated for this fix.
                if (pos == null) {
                    activity.updateLocation(new LatLng(item.getLatitude(), item.getLongitude()));
                } else {

                    activity.updateLocation(new LatLng(pos.latitude, pos.longitude));

                    // The marker is created once and then kept. While googleMap is null the marker
                    // stays null, and creation is tried again on the next converted fix.
                    if (activity.locationMarker == null) {
                        GoogleMap map = activity.googleMap;
                        Marker marker;
                        if (map != null) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            // A flat icon anchored at its centre sits exactly on the position and
                            // turns with the map.
                            markerOptions.flat(true).icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_locate_cyc)).anchor(0.5F, 0.5F);
                            markerOptions.position(activity.currentLatLng);
                            marker = map.addMarker(markerOptions);
                        } else {
                            marker = null;
                        }

                        activity.locationMarker = marker;
                    }

                    Marker markerAnim = activity.locationMarker;
                    if (markerAnim != null) {
                        LatLng target = activity.currentLatLng;
                        float bearing = item.getBearing();
                        Handler handler = new Handler();
                        long uptimeMillis = SystemClock.uptimeMillis();
                        LatLng position = markerAnim.getPosition();
                        float rotation = markerAnim.getRotation();
                        LinearInterpolator interpolator = new LinearInterpolator();
                        // Animates from the marker's present position and rotation to the new
                        // position and the fix's bearing. The new Handler is bound to the calling
                        // thread's looper, and the animator reposts itself there.
                        MarkerAnimator r = new MarkerAnimator(uptimeMillis, interpolator, 500L, target, position, bearing, rotation, markerAnim, handler);
                        handler.post(r);
                    }
                }

                // The path grows by one point per fix, even when conversion fell back. Each fix
                // adds another polyline holding the whole path, 20 px wide in icon_green_color.
                activity.pathPoints.add(activity.currentLatLng);
                GoogleMap googleMap = activity.googleMap;
                if (googleMap != null) {
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.addAll(activity.pathPoints);
                    polylineOptions.width(20.0F);
                    polylineOptions.color(ContextCompat.getColor(OSportApplciation.Companion.getContext(), R.color.icon_green_color));

                    // requireNonNull throws a NullPointerException with "null reference" if
                    // addPolyline returns null.
                    Objects.requireNonNull(googleMap.addPolyline(polylineOptions), "null reference");
                }
            }
            // Locations accumulate across callbacks, so the loop below walks the whole history
            // each time, starting from the first fix of the session.
            this.activity.locations.addAll(locs);
            // first throws NoSuchElementException if the list is still empty after this batch is
            // added.
            Location locationPrev = CollectionsKt.first(this.activity.locations);

            // Distance and the speed sum restart from zero and are rebuilt over all fixes.
            // maxSpeed is not reset, so it keeps the peak across callbacks.
            this.activity.speedSum = 0.0F;

            this.activity.totalDistance = 0.0F;

            int locationListSize = activity.locations.size();
            int currentIndex = 0;
            while (currentIndex < locationListSize) {
                Location currentLocation = this.activity.locations.get(currentIndex);
                // Index 0 only seeds locationPrev; each later index adds the segment from the
                // previous fix.
                if (currentIndex != 0) {
                    if (activity.pendingDistance > 0.0F) {
                        activity.pendingDistance = 0.0F;
                    }

                    float previousDistance = activity.totalDistance;
                    double long1 = locationPrev.getLongitude();
                    double lat1 = locationPrev.getLatitude();
                    double long2 = currentLocation.getLongitude();
                    double lat2 = currentLocation.getLatitude();
                    double radLat1 = Math.toRadians(lat1);
                    double radLat2 = Math.toRadians(lat2);
                    double lngDelta = Math.toRadians(long1) - Math.toRadians(long2);
                    double two = 2;
                    // haversine distance in meters
                    double hav = Math.pow(Math.sin((radLat1 - radLat2) / two), 2.0);
                    double cosProduct = Math.cos(radLat2) * Math.cos(radLat1);
                    // The segment is rounded to whole metres: two fixes 0.001° of latitude apart
                    // give 6378137 × 0.001 × π/180 ≈ 111.3, which rounds to 111.
                    float segmentMeters = (float) (double) Math.round(Math.asin(Math.sqrt(Math.pow(Math.sin(lngDelta / two), 2.0) * cosProduct
                            + hav)) * two * 6378.137 * 1000);
                    float thousand = 1000;
                    // totalDistance is kept in kilometres, so the 111 m segment adds 0.111.
                    activity.totalDistance = segmentMeters / thousand + previousDistance;
                    float distance = activity.totalDistance;
                    if (distance > 0) {
                        float speed;
                        try {
                            // Dividing by sportTime/3600 gives km per hour when sportTime counts
                            // seconds: 1.5 km over 600 gives 9.0. The result is formatted to two
                            // decimals with '.' and parsed back, which rounds the value itself. A
                            // sportTime of 0 yields infinity, whose formatted text fails to parse,
                            // so the catch sets speed to 0.
                            float rawSpeed = distance / (activity.sportTime / 3600F);
                            DecimalFormat format = new DecimalFormat("0.00");
                            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                            symbols.setDecimalSeparator('.');
                            format.setDecimalFormatSymbols(symbols);
                            String text = format.format(Float.valueOf(rawSpeed));
                            speed = Float.parseFloat(text);
                        } catch (Exception e) {
                            AppLog.logger.error("数据异常 " + e + " ");
                            speed = 0.0F;
                        }
                        AppLog.logger.debug(AppHelper.newBuilderFrom("totalDistance ").append(activity.totalDistance).append(" answerTime  ")
                                .append(activity.sportTime).append(" speed   ").append(speed).toString());
                        // speedSum adds the running average speed at every later fix. Dividing it
                        // by the number of fixes afterwards gives averageSpeed.
                        activity.speedSum += speed;
                        if (activity.maxSpeed < speed) {
                            activity.maxSpeed = speed;
                        }
                    }

                    float totalMeters = activity.totalDistance * thousand;
                    float weight = DeviceManager.holder().userInfo().getWeight();
                    // CURR_UNIT 1 treats the stored weight as pounds and converts it to kilograms.
                    if (PreferenceStore.INSTANCE.getInt("CURR_UNIT", 0) == 1) {
                        weight *= 0.45359236F;
                    }

                    // Calories are kg × metres × 0.95 / 1000: 30 kg over 2000 m gives 57.0. That
                    // value is pushed as "57.00" in item 8 after every segment, so the last push
                    // carries the final value.
                    activity.calories = (float) (weight * totalMeters * 0.95F / 1000.0);
                    float calories = activity.calories;
                    DecimalFormat format = AppHelper.createDecimalFormat("0.00", "formart", "0.00");
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    symbols.setDecimalSeparator('.');
                    format.setDecimalFormatSymbols(symbols);
                    String caloriesText = format.format(Float.valueOf(calories));
                    String unit = activity.getString(R.string.caloriesunit);
                    activity.updateSportItem(caloriesText, unit, 8);
                } else {
                    // pendingDistance ends at 0 after any non-empty pass, because index 0 clears
                    // it and later indexes clear it when it is positive.
                    activity.pendingDistance = 0.0F;
                }
                currentIndex++;
                locationPrev = currentLocation;
            }

            // Checked once per batch, after the loop. Reaching the target also marks the near
            // prompt as spoken.
            if (!activity.distanceReachedSpoken && activity.totalDistance > activity.targetDistance) {
                activity.distanceReachedSpoken = true;
                activity.distanceNearSpoken = true;
                GpsSportActivity.speak(activity, activity.reachedText + " " + activity.targetDistance + " " + activity.distanceUnitText);
            }

            // Once the target is reached, the near prompt is not spoken any more.
            if (!activity.distanceNearSpoken && (activity.targetDistance - activity.totalDistance) < 0.1) {
                // With a target of 3 and a total of 2.95, the gap of 0.05 is under 0.1, so the
                // near prompt plays once.
                activity.distanceNearSpoken = true;
                GpsSportActivity.speak(activity, activity.nearText + " " + activity.targetDistance + " " + activity.distanceUnitText);
            }

            // Speaks the target, as the distance prompt does, once within 10 of it.
            if (!activity.caloriesNearSpoken && (activity.targetCalories - activity.calories) < 10) {
                // A target of 100 with calories at 91 leaves 9, so the prompt plays once.
                activity.caloriesNearSpoken = true;
                GpsSportActivity.speak(activity, activity.nearText + " " + activity.targetCalories + " " + activity.caloriesUnitText);
            }

            // While speedSum is 0, averageSpeed keeps its earlier value. The divisor counts every
            // fix, including the first, which adds no speed.
            if (activity.speedSum > 0) {
                activity.averageSpeed = activity.speedSum / activity.locations.size();
            }

            activity.distanceText = SportFormat.formatDistance(activity.totalDistance);
            String distanceUnit = SportFormat.distanceUnit();
            String speedUnit = SportFormat.speedUnit();
            // Items 1, 5, 6 and 7 carry distance, current speed, average speed and maximum speed,
            // each refreshed once per batch.
            activity.updateSportItem(activity.distanceText, distanceUnit, 1);
            activity.updateSportItem(SportFormat.formatSpeed(activity.currentSpeed), speedUnit, 5);
            activity.updateSportItem(SportFormat.formatSpeed(activity.averageSpeed), speedUnit, 6);
            activity.updateSportItem(SportFormat.formatSpeed(activity.maxSpeed), speedUnit, 7);
            // Metres per step, truncated to int. With steps at 0 the float division gives infinity
            // or NaN, which the cast turns into Integer.MAX_VALUE or 0.
            activity.strideLength = (int) (activity.totalDistance * 1000 / activity.steps);
        }

    }

    public LocationUpdateCallback(GpsSportActivity activity) {
        super();
        this.activity = activity;
    }
}
