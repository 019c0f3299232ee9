/*
 * Runs a GPS sport session from the main screen's start button to the stored record and its place
 * in the history list, and checks that the sport settings screen closes on back. RxJava timers run
 * on a TestScheduler that moves only when the test advances it, and main-thread work runs inline.
 * tearDown restores both schedulers for later tests.
 */
package com.dradanor.orunningplus.function.main.startSport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dradanor.fitness4kids.R;
import com.dradanor.orunningplus.Launcher;
import com.dradanor.orunningplus.bean.DeviceInfo;
import com.dradanor.orunningplus.bean.GpsBean;
import com.dradanor.orunningplus.bean.SportBean;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.vicpin.krealmextensions.RealmExtensionsKt;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GpsSportActivityTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static String slot(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sessionFromStartToStoredRecord() throws Exception {
        TestScheduler time = new TestScheduler();
        // Every computation timer now waits on time.advanceTimeBy, so the countdown and the 36 s
        // gaps between fixes can be stepped exactly.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        // The trampoline runs main-thread work at once on the calling thread, so views are updated
        // before each assertion.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        RealmExtensionsKt.deleteAll(new SportBean());
        RealmExtensionsKt.deleteAll(new GpsBean());
        RealmExtensionsKt.deleteAll(new DeviceInfo());
        DeviceInfo device = new DeviceInfo();
        device.setDeviceType("DEVICE_OPLAYER");
        RealmExtensionsKt.save(device);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // A step counter is registered so the session has a sensor to listen to; its readings are
        // sent after the fixes.
        shadowOf(sensors).addSensor(counter);

        Activity main = Launcher.start(null);
        ViewPager pager = main.findViewById(R.id.nsv_main);
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).requireView().findViewById(R.id.btn_start_sport).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        GpsSportActivity sport = Robolectric.buildActivity(GpsSportActivity.class, start).setup().get();
        // TTS initialisation is reported as successful by hand; three seconds of scheduler time
        // then speak the countdown 3, 2, 1, GO and reveal the detail panel.
        shadowOf(sport.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        time.advanceTimeBy(3, TimeUnit.SECONDS);
        assertEquals(List.of("3", "2", "1", "GO"), shadowOf(sport.tts).getSpokenTextList());
        assertEquals(View.VISIBLE, sport.findViewById(R.id.rl_sport_detail).getVisibility());

        sport.targetDistance = 0.3F;
        FusedLocationProviderClient gps = LocationServices.getFusedLocationProviderClient(sport);
        gps.setMockMode(true);
        // Five fixes arrive 36 s apart, at 36 to 180 s, each 0.0009° of latitude further north,
        // about 100 m. The four gaps make about 0.40 km, and the 180 s make 00:03:00.
        for (int i = 0; i <= 4; i++) {
            time.advanceTimeBy(36, TimeUnit.SECONDS);
            Location fix = new Location("gps");
            fix.setLatitude(39.9 + i * 0.0009);
            fix.setLongitude(116.4);
            // 2.5 m/s is 9 km/h, which also gives the expected pace: 1000 m / 2.5 m/s = 400 s,
            // shown as 6'40".
            fix.setSpeed(2.5F);
            fix.setTime(System.currentTimeMillis());
            gps.setMockLocation(fix);
        }
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{1000}).build());
        // Steps count from the first reading: 1480 - 1000 = 480.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{1480}).build());

        assertEquals(0.4F, sport.totalDistance, 0.01F);
        assertEquals("0.40 km", slot(sport, R.id.tv_item_1));
        assertEquals("00:03:00 ", slot(sport, R.id.tv_item_2));
        assertEquals("6'40\"", slot(sport, R.id.ttv_pace));
        assertEquals("9.00 km/h", slot(sport, R.id.tv_item_5));
        assertEquals("22.80 kcal", slot(sport, R.id.tv_item_8));
        assertEquals("480 steps", slot(sport, R.id.tv_item_9));
        // The 0.3 km target set above has been passed, so its announcement must have been spoken.
        assertTrue(shadowOf(sport.tts).getSpokenTextList().contains("You have reached 0.3 km"));
        assertEquals(1, sport.googleMap.markers.size());
        // One marker is on the map, and the latest polyline holds all five fixes.
        assertEquals(5, sport.googleMap.polylines.get(sport.googleMap.polylines.size() - 1).getPoints().size());

        sport.findViewById(R.id.btn_finish).performClick();
        // After two clicks, exactly one SportBean with 180 s and 480 steps is expected, plus one
        // GpsBean per fix.
        sport.findViewById(R.id.btn_finish).performClick();
        List<SportBean> records = RealmExtensionsKt.query(new SportBean(), q -> Unit.INSTANCE);
        assertEquals(1, records.size());
        assertEquals(180L, records.get(0).getSportTime());
        assertEquals(480, records.get(0).getStep());
        assertEquals(5, RealmExtensionsKt.query(new GpsBean(), q -> Unit.INSTANCE).size());

        main = Launcher.start(null);
        pager = main.findViewById(R.id.nsv_main);
        // A fresh main activity lists the saved session in the page-2 list.
        pager.setCurrentItem(2);
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).requireView().findViewById(R.id.rv_sport);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void sportSettingsCloseOnBack() throws Exception {
        RealmExtensionsKt.deleteAll(new DeviceInfo());
        DeviceInfo device = new DeviceInfo();
        device.setDeviceType("DEVICE_OPLAYER");
        RealmExtensionsKt.save(device);
        Activity main = Launcher.start(null);
        ViewPager pager = main.findViewById(R.id.nsv_main);
        ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).requireView().findViewById(R.id.btn_motion_settings).performClick();
        // The settings button on page 1 only records an intent, because Robolectric does not
        // launch activities, so MotionSettingsActivity is built by hand from that intent.
        MotionSettingsActivity settings = Robolectric.buildActivity(MotionSettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Sport settings", slot(settings, R.id.toolbar_title));
        settings.findViewById(R.id.toolbar_back).performClick();
        assertTrue(settings.isFinishing());
    }
}
