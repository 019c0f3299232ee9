/*
 * Runs one GPS sport session by passing itself to helper listeners for speech, the last location,
 * location updates and steps; its fields are public and its show methods fill nine value slots.
 * initView prepares the texts, map and speech. startSport starts the one-second clock, the step
 * sensor and the last-location request, and startLocationUpdates needs the client that startSport
 * creates. finishSport saves the session only if it started and the record query for its start day
 * finds nothing; onDestroy stops whatever was started.
 */
package com.dradanor.orunningplus.function.main.startSport;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dradanor.fitness4kids.R;
import com.dradanor.orunningplus.base.BaseActivity;
import com.dradanor.orunningplus.bean.GpsBean;
import com.dradanor.orunningplus.bean.SportBean;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.hanks.htextview.evaporate.EvaporateTextView;
import com.vicpin.krealmextensions.RealmExtensionsKt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.bluetooth.util.DateUtils;
import app.common.SportFormat;
import app.main.core.data.HealthDataRecorder;
import app.sport.contract.SportMapView;
import app.sport.contract.SportView;
import app.sport.gps.LastLocationListener;
import app.sport.gps.LocationUpdateCallback;
import app.sport.gps.SportRecordQuery;
import app.sport.gps.StepCountListener;
import app.sport.gps.TtsInitListener;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * A GPS sport session: a spoken countdown, then the time, the locations with distance, pace,
 * speeds and kcal, the track on the map and the steps; finish stores the record.
 */
public class GpsSportActivity extends BaseActivity implements SportView, SportMapView, SensorEventListener {
    /** The sport mode, from the "model" extra. */
    public int model;
    /**
     * Set by startSport; finishSport takes the record's day from it.
     */
    public Date startDate;
    /**
     * Null until startSport runs, which lets finishSport skip saving; after that it counts whole
     * seconds.
     */
    public Long sportTime;
    /**
     * steps, calories and totalDistance are read by finishSport but never assigned in this class.
     */
    public int steps;
    public int strideLength;
    public float calories;
    public float totalDistance;
    public float pendingDistance;
    public float speedSum;
    public float maxSpeed;
    public float averageSpeed;
    public float currentSpeed;
    public float currentPace;
    /**
     * The target and speed fields and the spoken flags get no value in this class beyond their
     * starting one.
     */
    public float targetDistance = 5F;
    public float targetCalories = 300F;
    public String paceText;
    public String distanceText;
    public String reachedText;
    public String nearText;
    public String distanceUnitText;
    public String caloriesUnitText;
    public boolean distanceReachedSpoken;
    public boolean distanceNearSpoken;
    public boolean caloriesNearSpoken;
    public Location lastLocation;
    /**
     * Never added to in this class; finishSport turns each entry into a track point.
     */
    public final List<Location> locations = new ArrayList<>();
    public final List<LatLng> pathPoints = new ArrayList<>();
    public LatLng currentLatLng;
    public Marker locationMarker;
    public GoogleMap googleMap;
    public Disposable countdownDisposable;
    public TextToSpeech tts;
    private Disposable timer;
    private FusedLocationProviderClient locationClient;
    private LocationUpdateCallback locationCallback;
    private StepCountListener stepListener;
    /**
     * Holds -1 until the first step-counter event, which sets the session's baseline.
     */
    private float firstStepCount = -1;

    /**
     * updateSportItem reads this at index slot − 1, so slot 1 is tv_item_1 and slot 9 is
     * tv_item_9; slots outside 1 to 9 throw.
     */
    private static final int[] SLOTS = {R.id.tv_item_1, R.id.tv_item_2, R.id.tv_item_3, R.id.tv_item_4, R.id.tv_item_5,
            R.id.tv_item_6, R.id.tv_item_7, R.id.tv_item_8, R.id.tv_item_9};

    @Override
    public int getLayoutId() {
        return R.layout.activity_gps_sport;
    }

    @Override
    public void initView() {
        // Without the extra the session runs with model 1.
        model = getIntent().getIntExtra("model", 1);
        reachedText = getString(R.string.sport_reached);
        nearText = getString(R.string.sport_near);
        distanceUnitText = SportFormat.distanceUnit();
        caloriesUnitText = getString(R.string.caloriesunit);
        ((MapView) findViewById(R.id.mv_sport)).getMapAsync(map -> googleMap = map);
        // Finish can be tapped at once; before startSport, sportTime is null and finishSport only
        // closes the screen.
        findViewById(R.id.btn_finish).setOnClickListener(v -> finishSport());
        // The listener gets the activity; speak needs tts, which exists from here until onDestroy
        // shuts it down.
        tts = new TextToSpeech(this, new TtsInitListener(this));
    }

    public View findCachedViewById(int id) {
        return findViewById(id);
    }

    public static void speak(GpsSportActivity activity, String text) {
        // QUEUE_ADD lets phrases play in turn instead of cutting each other off, and the text
        // doubles as the utterance id.
        activity.tts.speak(text, TextToSpeech.QUEUE_ADD, null, text);
    }

    /** Shows value and unit in a slot: 1 distance, 2 time, 3 heart rate, 4 pace, 5 to 7 speeds, 8 kcal, 9 steps. */
    public void updateSportItem(String value, String unit, int slot) {
        ((TextView) findViewById(SLOTS[slot - 1])).setText(value + " " + unit);
    }

    public void updateLocation(LatLng latLng) {
        currentLatLng = latLng;
    }

    /** Starts the clock, the step count and the location: the last one first, then updates. */
    public void startSport() {
        startDate = new Date();
        sportTime = 0L;
        // The interval emits on a background scheduler; observeOn moves each tick to the main
        // thread before sportTime and the view change.
        timer = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> {
            sportTime++;
            showTime(sportTime.intValue());
        });
        stepListener = new StepCountListener(this);
        SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // A device without a step counter gets no step events, so the step slot is never filled.
        if (counter != null) {
            sensors.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
        }
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // Location work begins with the last known fix; startLocationUpdates needs locationClient,
        // so it can only run after this.
        locationClient.getLastLocation().addOnCompleteListener(new LastLocationListener(this));
    }

    public void startLocationUpdates() {
        locationCallback = new LocationUpdateCallback(this);
        // Asks for fixes about every 2000 ms, delivered on the main looper so the callback can
        // touch views.
        locationClient.requestLocationUpdates(LocationRequest.create().setInterval(2000), locationCallback, Looper.getMainLooper());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // TYPE_STEP_COUNTER reports a total since boot, so the first reading is taken as zero: a
        // first reading of 12000 and a later one of 12150 give 150 session steps.
        if (firstStepCount < 0) {
            firstStepCount = event.values[0];
        }
        stepListener.onStepChanged((int) (event.values[0] - firstStepCount));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Stores the session as a sport record, once, with its track, and closes the screen. */
    public void finishSport() {
        // sportTime is set only by startSport, so a session that never started saves nothing.
        if (sportTime != null) {
            Date now = new Date();
            SportRecordQuery same = new SportRecordQuery(this, DateUtils.getYear(startDate), DateUtils.getMonth(startDate), DateUtils.getDay(startDate));
            // The record is written only when the query for the start day's year, month and day
            // finds no SportBean.
            if (RealmExtensionsKt.query(new SportBean(), same).isEmpty()) {
                List<Object> track = new ArrayList<>();
                for (Location l : locations) {
                    // Each fix keeps its own time, longitude, latitude and altitude, with the
                    // altitude cut to a whole number.
                    track.add(new GpsBean(0, new Date(l.getTime()), l.getLongitude(), l.getLatitude(), (int) l.getAltitude(), null, null));
                }
                HealthDataRecorder.Recorder.saveSport(startDate, model, sportTime, steps, calories, totalDistance, 0, 0, 0,
                        null, null, null, null, null, null, null, null, null, track, 0);
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either disposable is null when its stream never started, hence the checks.
        for (Disposable d : new Disposable[]{countdownDisposable, timer}) {
            if (d != null) {
                d.dispose();
            }
        }
        // locationCallback exists only after startLocationUpdates, which also means locationClient
        // is set.
        if (locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        tts.shutdown();
    }

    @Override
    public void showStatus(int status) {
        showMessage(getString(R.string.sport_status, status));
    }

    @Override
    public void showCountdownText(String text1, String text2) {
        ((EvaporateTextView) findViewById(R.id.ttv_count_down)).animateText(text1);
        speak(this, text2);
    }

    @Override
    public void showPace(int i) {
        updateSportItem(SportFormat.formatPace(i), SportFormat.distanceUnit(), 4);
    }

    @Override
    public void showKCal(int i) {
        updateSportItem(String.valueOf(i), caloriesUnitText, 8);
    }

    @Override
    public void showKm(int i) {
        // The value is divided by 1000 before formatting, so 2500 becomes 2.5.
        updateSportItem(SportFormat.formatDistance(i / 1000F), SportFormat.distanceUnit(), 1);
    }

    @Override
    public void showStep(int steps) {
        updateSportItem(String.valueOf(steps), getString(R.string.steps_unit), 9);
    }

    @Override
    public void showTime(int time) {
        // Splits seconds into hours, minutes and seconds: 3725 gives 01:02:05, and hours are not
        // capped at 24.
        updateSportItem(String.format(Locale.US, "%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60), "", 2);
    }

    @Override
    public void showHr(int hrValue) {
        updateSportItem(String.valueOf(hrValue), getString(R.string.bpm), 3);
    }

    @Override
    public void showLoadingProgress() {
        findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingProgress() {
        findViewById(R.id.pb_loading).setVisibility(View.GONE);
    }

    @Override
    public void showPauseLps(int lps) {
        showMessage(getString(R.string.sport_laps, lps));
    }

    @Override
    public void drawPolyline(List<String> pointLats, List<String> pointLngs, int color, int width) {
        // getMapAsync fills googleMap later; lines asked for before then are dropped.
        if (googleMap == null) {
            return;
        }
        PolylineOptions line = new PolylineOptions().width(width).color(color);
        List<LatLng> points = new ArrayList<>();
        // Latitudes and longitudes pair by index, so pointLngs must be at least as long as
        // pointLats and every entry must parse as a double, or this throws.
        for (int i = 0; i < pointLats.size(); i++) {
            points.add(new LatLng(Double.parseDouble(pointLats.get(i)), Double.parseDouble(pointLngs.get(i))));
        }
        googleMap.addPolyline(line.addAll(points));
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
