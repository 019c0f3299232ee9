/*
 * Drives the app end to end in Robolectric from system properties. launch() may store a DeviceInfo
 * and build a matching device object. start() brings up the activity behind a running task whose
 * top is that activity. run() advances the main looper while polling for each stage of scanning,
 * connecting and syncing. Afterwards the visible texts of the window and of any open dialog are
 * printed, and the decor view is drawn into a PNG; the device object shares the address written
 * into the stored DeviceInfo, which is how the app's rescan matches it.
 */
package com.dradanor.orunningplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import android.Manifest;
import android.os.Looper;

import app.ble.sync.DeviceManager;
import standin.CrpWatch;
import standin.FitCloudBand;
import standin.FundoWatch;
import standin.MtkWatch;
import standin.GattDevice;
import standin.UteBand;

import com.dradanor.orunningplus.bean.DeviceInfo;
import com.vicpin.krealmextensions.RealmExtensionsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the launcher does: `mvn -q test -Dtest=Launcher`, or with
 * `-Dactivity=<class name>` another activity of the manifest; `-Ddevice=<type>` stores a device
 * of that type first, as pairing a watch does; with `-Dwatch` too, a stand-in device of that type
 * (FUNDO/OPLAYER watch, FitCloud or UET band, CRP watch, 2503 MTK watch) holding a day's values is that device: the app's
 * rescan finds it and connects it, and a FUNDO/OPLAYER watch's history is synced. Prints the
 * texts on the screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launcher {

    /** Starts the activity by the launcher's intent, or the named one, with the task a device keeps. */
    public static Activity start(String activityName) throws Exception {
        // A null name takes the package's launch intent; otherwise the class name is used as
        // given, and Class.forName below throws if no such class exists.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = activityName == null
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, activityName);
        // The shadow ActivityManager is given a single task whose top activity is the one being
        // started, so code that asks for running tasks sees this activity in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = intent.getComponent();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A stand-in watch with a day's values: steps, a night's sleep, heart rates and a run. */
    static FundoWatch watch(String type) {
        FundoWatch watch = new FundoWatch("11:22:33:44:55:66", "FW-1", "DEVICE_OPLAYER".equals(type) ? 0xFD02 : 0xFD01);
        LocalDate today = LocalDate.now();
        // One slot per hour of today; 2400 at hour 8 and 1800 at hour 12 give 4200 steps for the
        // day.
        int[] steps = new int[24];
        steps[8] = 2400;
        steps[12] = 1800;
        watch.stepsPerHour.put(today, steps);
        // Sleep entries are keyed to yesterday's date, while steps, heart rates and the run are
        // keyed to today.
        watch.sleep.put(today.minusDays(1), List.of(new int[]{1, 23, 0}, new int[]{2, 0, 30}, new int[]{1, 4, 0}, new int[]{0, 7, 0}));
        watch.heartRates.put(today, List.<int[]>of(new int[]{8, 0, 0, 74}));
        watch.sports.put(today, List.<int[]>of(new int[]{2, 7, 0, 0, 1500, 3000, 180000, 3600, 160, 130, 95}));
        return watch;
    }

    /** The stand-in device of a type, holding a day's values. */
    static GattDevice device(String type) {
        // Types are matched exactly; DEVICE_FUNDO, DEVICE_OPLAYER and any unmatched type fall
        // through to the FundoWatch built by watch().
        if ("DEVICE_UET".equals(type)) {
            UteBand band = new UteBand("11:22:33:44:57:66", "UB-1");
            band.steps = 5300;
            band.metres = 3900;
            band.calories = 210;
            band.heartRate = 71;
            band.night.addAll(List.of(new int[]{1, 23, 0}, new int[]{0, 1, 0}, new int[]{1, 4, 0}, new int[]{2, 7, 0}));
            return band;
        }
        if ("DEVICE_FITCLOUD".equals(type)) {
            FitCloudBand band = new FitCloudBand("11:22:33:44:59:66", "H-FC1");
            // Seconds are cleared so every sample below lands on a whole minute, from 30 down to 5
            // minutes before now.
            LocalDateTime now = LocalDateTime.now().withSecond(0);
            band.heartRate(now.minusMinutes(30), 72);
            band.oxygen(now.minusMinutes(20), 97);
            band.temperature(now.minusMinutes(10), 366);
            band.bloodPressure(now.minusMinutes(5), 118, 78);
            // Two sleep segments on today's date, running from nine to seven and from seven to
            // five hours before now.
            band.sleep(now.toLocalDate().atStartOfDay(), new Object[]{2, now.minusHours(9), now.minusHours(7)},
                    new Object[]{1, now.minusHours(7), now.minusHours(5)});
            band.todayTotals(6100, 4400, 250000, 72);
            return band;
        }
        if ("DEVICE_2503".equals(type)) {
            return new MtkWatch("11:22:33:44:5A:66", "MTK-1");
        }
        if ("DEVICE_CRP".equals(type)) {
            CrpWatch watch = new CrpWatch("11:22:33:44:58:66", "CW-1");
            watch.timingHeartRate = 5;
            return watch;
        }
        return watch(type);
    }

    @Test
    public void launch() throws Exception {
        GattDevice attached = null;
        if (System.getProperty("device") != null) {
            DeviceInfo device = new DeviceInfo();
            device.setDeviceType(System.getProperty("device"));
            if (System.getProperty("watch") != null) {
                // Location and Bluetooth scan and connect permissions are granted only when a
                // device object is attached, so the app may scan and connect.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
                attached = device(device.getDeviceType());
                // The stored address is taken from the device object, which is what lets the
                // rescan pick it out.
                device.setBleAddress(attached.address);
            }
            RealmExtensionsKt.save(device);
        }
        Activity activity = start(System.getProperty("activity"));
        if (attached != null) {
            GattDevice found = attached;
            // Advertising starts only after at least one scan has been registered.
            run(() -> !GattDevice.scans().isEmpty());
            found.advertise();
            if (found instanceof MtkWatch) {
                // For the MtkWatch the steps come in order: wait for the manager's connect state
                // to reach 1, link, wait for its first pedometer commands, then push battery and
                // steps.
                run(() -> com.mediatek.wearable.WearableManager.getInstance().getConnectState() == 1);
                ((MtkWatch) found).link();
                run(() -> !((MtkWatch) found).pedometerCommands.isEmpty());
                ((MtkWatch) found).notifyBattery(64);
                ((MtkWatch) found).notifySteps(5432, 90, 400);
            }
            // run() never fails on timeout, so the next line prints the real connection state even
            // after 10 s without success.
            run(() -> DeviceManager.holder().isConnected());
            System.out.println("== " + found.name + " " + found.address + " connected: " + DeviceManager.holder().isConnected());
        }
        if (attached instanceof FundoWatch) {
            FundoWatch connected = (FundoWatch) attached;
            // Live steps and heart rate are pushed only after the watch has received the command
            // keyed "18/1".
            run(() -> connected.received.containsKey("18/1"));
            connected.liveSteps(4200, 160f, 3.1f);
            connected.liveHeartRate(76);
            // A condition that never holds makes run() take all 100 steps, giving queued work and
            // the history sync about 10 s of looper time.
            run(() -> false);
            System.out.println("== watch received " + connected.received.keySet());
        }
        if (attached != null) {
            // Every attached device gets another 10 s here, so a FundoWatch gets 20 s after its
            // live values.
            run(() -> false);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        // 1080 x 1920 pixels matches the configured 360 x 640 dp at xxhdpi, 3 pixels per dp.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("basedir") + "/target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the main looper, with time passing, until the condition holds or 10 s have passed. */
    private static void run(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each step, so run() returns at once if it already holds.
        // Each step idles 100 ms of looper time and sleeps 10 ms of real time for other threads,
        // so 100 steps cover 10 s of looper time in about 1 s.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree; texts print depth first in
        // child order, and empty ones are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
