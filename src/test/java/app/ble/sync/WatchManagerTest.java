/*
 * Runs the app's watch code end to end under Robolectric. Each test stores a device row or lets
 * the app scan, has a watch object from the standin package advertise, and waits for the app to
 * connect and run its init queue. It then checks the frames the watch received (keyed by strings
 * such as "2/1"), the Realm rows stored, the EventBus events gathered in events, and what the
 * screens show. setUp clears every table and the process-wide connection before each test, because
 * the managers outlive a single test. waitFor is the only wait: it advances the main looper with
 * simulated time until a condition holds.
 */
package app.ble.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.fitness4kids.R;
import com.dradanor.orunningplus.bean.BOBean;
import com.dradanor.orunningplus.bean.DeviceInfo;
import com.dradanor.orunningplus.bean.HeartRateBean;
import com.dradanor.orunningplus.bean.RemindBean;
import com.dradanor.orunningplus.bean.SleepBean;
import com.dradanor.orunningplus.bean.SportBean;
import com.dradanor.orunningplus.bean.StepBean;
import com.dradanor.orunningplus.bean.TempBean;
import com.dradanor.orunningplus.function.connect.ConnectActivity;
import com.vicpin.krealmextensions.RealmExtensionsKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.main.event.BusEvent;
import standin.FundoWatch;

/**
 * Native graphics mode makes Bitmap.createBitmap, eraseColor and compress work on real pixels,
 * which the watch-face tests later read back byte by byte.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class WatchManagerTest {
    /** Posted on the app's threads too, so a list that is read while it grows. */
    private final List<BusEvent> events = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Gathers every BusEvent posted while this instance is registered; posted() and the tests
     * search this list, and some tests clear it so that a later wait can't be met by an earlier
     * event.
     */
    @Subscribe
    public void onEvent(BusEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // The reset runs before registering, so events that the reset posts on this thread while
        // it drops the old link stay out of this test's list.
        resetApp();
        EventBus.getDefault().register(this);
    }

    /** Empties the tables and lets the last test's link go; the app's managers live as long as the process. */
    static void resetApp() {
        // Each instance serves only as the type key for deleteAll, so every listed table is
        // emptied; a table left out would carry rows into the next test and change counts such as
        // the six reminder rows.
        for (Object table : new Object[]{new DeviceInfo(), new StepBean(), new SleepBean(), new HeartRateBean(),
                new SportBean(), new BOBean(), new TempBean(), new RemindBean(), new com.dradanor.orunningplus.bean.LocalWeatherBean(),
                new com.dradanor.orunningplus.bean.UserInfo()}) {
            // The array is typed Object[] to hold the mixed bean types, so each entry is cast back
            // to RealmObject for the Realm extension call.
            RealmExtensionsKt.deleteAll((io.realm.RealmObject) table);
        }
        Application app = RuntimeEnvironment.getApplication();
        // The shadow grants the location and Bluetooth permissions, so the app's permission checks
        // pass and its scan and connect go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // BleConnectionManager is one instance for the whole process, so without this release a
        // link from the previous test would still be held when this test connects.
        BleConnectionManager.instance().release();
        // A queue a test left waiting is dropped.
        DeviceManager.Managers.WATCH.setSending(false);
    }

    @After
    public void tearDown() {
        // Unregistering stops this finished test instance from being called for events that
        // background threads post after the test.
        EventBus.getDefault().unregister(this);
    }

    /** Runs the main looper, with time passing, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 100 ms looper time each, so a condition gets up to 100 simulated
        // seconds before the AssertionError below.
        for (int i = 0; i < 1000; i++) {
            // idleFor runs every main-looper task that is due within the next 100 ms of simulated
            // time, including delayed posts such as timeouts and queued sends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            // idleFor moves only the main looper, so this short real sleep lets work on other
            // threads, such as Bluetooth callbacks and HTTP replies, catch up before the next
            // check.
            Thread.sleep(10);
        }
        // Failing with an AssertionError ends the test instead of letting it hang on a condition
        // that never comes.
        throw new AssertionError("condition not met");
    }

    /**
     * True when any gathered event has the type and, if data is not null, an equal payload;
     * passing null accepts any payload, which the tests use to wait for an end event of either
     * outcome.
     */
    private boolean posted(String type, Object data) {
        return events.stream().anyMatch(e -> e.getType().equals(type) && (data == null || data.equals(e.getData())));
    }

    /**
     * Sets the ActivityManager's task list to a single task whose top activity is the given class,
     * so app code that asks which screen is on top sees that one.
     */
    private static void topActivity(Class<?> type) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, type);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * The two watches differ in the id passed third (0xFD01 and 0xFD02), and the test expects them
     * listed as DEVICE_FUNDO and DEVICE_OPLAYER in the order they advertise.
     */
    @Test
    public void connectScreenListsTwoWatchesAndATapConnectsAndBindsOne() throws Exception {
        FundoWatch fundo = new FundoWatch("11:22:33:44:55:66", "FW-1", 0xFD01);
        FundoWatch oplayer = new FundoWatch("11:22:33:44:55:77", "OW-2", 0xFD02);
        // Only the second watch is pairing, and the tap on its row is what later sets its bound
        // flag.
        oplayer.pairing = true;
        // The main screen is started first, so its bottom menu is already built when the bind
        // changes the device type it follows.
        android.app.Activity main = com.dradanor.orunningplus.Launcher.start(null);
        // The connect screen is made the top activity before it is built, for code that checks the
        // top screen.
        topActivity(ConnectActivity.class);
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        // The watches advertise only once the connect screen's scan has started, so both
        // advertisements reach it.
        waitFor(() -> !standin.GattDevice.scans().isEmpty());
        fundo.advertise();
        oplayer.advertise();
        assertEquals(2, activity.getDeviceList().size());
        assertEquals("DEVICE_FUNDO", activity.getDeviceList().get(0).getDeviceType());
        assertEquals("DEVICE_OPLAYER", activity.getDeviceList().get(1).getDeviceType());

        // A RecyclerView creates no child views until it is measured and laid out, so getChildAt
        // would return null without these two calls.
        RecyclerView list = activity.findViewById(R.id.rv_devices);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Child 1 is the second row, the pairing watch advertised second.
        list.getChildAt(1).performClick();
        waitFor(() -> posted("BLUETOOTH_MESSAGE", "CONNECTION_SUCCESS"));
        // Once a watch is connected, the connect screen's list holds one device instead of two.
        assertEquals(1, activity.getDeviceList().size());
        assertTrue(oplayer.bound);
        assertEquals("DEVICE_OPLAYER", DeviceManager.instance.device().getDeviceType());
        // The holder is the manager for the connected device type, here the WatchManager that the
        // rest of the file casts to.
        assertTrue(DeviceManager.holder() instanceof WatchManager);
        assertTrue(DeviceManager.holder().isConnected());
        // The init queue: version and platform stored, settings read back.
        waitFor(() -> "1.0.0".equals(DeviceManager.instance.device().getVersion()) && oplayer.received.containsKey("22/1"));
        // The init queue finishing is followed by an automatic firmware version check, seen here
        // through its event.
        assertTrue(posted("FIRMWARE_CHECK_VERSION_AUTO", null));
        // The main screen takes the OPLAYER pages, and each menu item shows its own.
        com.google.android.material.bottomnavigation.BottomNavigationView menu = main.findViewById(R.id.bnv_main);
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.nsv_main);
        // The bound watch's type gives five menu items; each loop turn selects one and checks that
        // the pager's current page is the fragment whose simple class name matches that item's
        // title.
        assertEquals(5, menu.getMenu().size());
        for (int i = 0; i < 5; i++) {
            menu.setSelectedItemId(menu.getMenu().getItem(i).getItemId());
            // getItem on the FragmentPagerAdapter at the current index gives the fragment for the
            // selected item.
            androidx.fragment.app.Fragment page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            assertEquals(menu.getMenu().getItem(i).getTitle().toString(), page.getClass().getSimpleName());
        }
    }

    /** Stores the watch as the paired device and starts the app, which connects it, runs the init queue and syncs. */
    private android.app.Activity startApp(FundoWatch watch, String type) throws Exception {
        // Saving the row with address and type first is what makes the app's start connect to this
        // watch and not scan for a new one.
        DeviceInfo info = new DeviceInfo();
        info.setBleAddress(watch.address);
        info.setDeviceType(type);
        RealmExtensionsKt.save(info);
        android.app.Activity main = com.dradanor.orunningplus.Launcher.start(null);
        // Advertising waits for the scan that Launcher.start begins; advertising earlier would
        // find nothing listening.
        advertiseWhenScanned(watch);
        // Returns only after the watch has received a frame under "18/1" and the manager's sending
        // flag is clear, so the frames a test checks afterwards come after the startup traffic.
        waitFor(() -> watch.received.containsKey("18/1") && !((WatchManager) DeviceManager.holder()).getSending());
        return main;
    }

    /** Stores the watch as the paired device and connects it as the app's start does. */
    private WatchManager connect(FundoWatch watch, String type) throws Exception {
        // Unlike startApp, no main screen is opened; the connect is started directly.
        storeAndFind(watch, type);
        // Waits for the "22/1" frame, which the init queue sends, and for the send queue to be
        // idle, so the settings calls that follow aren't mixed into the init traffic.
        waitFor(() -> watch.received.containsKey("22/1") && !((WatchManager) DeviceManager.holder()).getSending());
        return (WatchManager) DeviceManager.holder();
    }

    /** Stores the device as the paired one; the app's connect looks for it, and it advertises. */
    static void storeAndFind(standin.GattDevice device, String type) throws InterruptedException {
        // The row must be saved before connect() is called, since connect reads the stored address
        // and type to decide what to look for.
        DeviceInfo info = new DeviceInfo();
        info.setBleAddress(device.address);
        info.setDeviceType(type);
        RealmExtensionsKt.save(info);
        BleConnectionManager.instance().connect();
        advertiseWhenScanned(device);
    }

    /** The watch advertises once the app's scan has started. */
    static void advertiseWhenScanned(standin.GattDevice... watches) throws InterruptedException {
        // scans() lists the scans that are running, so an empty list means no one would see an
        // advertisement yet.
        waitFor(() -> !standin.GattDevice.scans().isEmpty());
        // The watches advertise in argument order, so the rescan test can have another watch seen
        // before the stored one.
        for (standin.GattDevice watch : watches) {
            watch.advertise();
        }
    }

    /** The values that the Today page of the main screen shows, one an item. */
    static List<String> todayValues(android.app.Activity main) {
        RecyclerView today = main.findViewById(R.id.rv_today);
        today.measure(0, 0);
        // A 4000-pixel height binds every Today item at once, so the list read below covers all
        // values and not only those a phone screen would show.
        today.layout(0, 0, 1080, 4000);
        List<String> values = new ArrayList<>();
        // Values come back in child order, which matches the adapter order after a fresh layout.
        for (int i = 0; i < today.getChildCount(); i++) {
            values.add(((android.widget.TextView) today.getChildAt(i).findViewById(R.id.tv_today_value)).getText().toString());
        }
        return values;
    }

    private static <T extends io.realm.RealmObject> List<T> rows(T table) {
        // The query block adds no condition and just returns Unit, so the call gives every row of
        // the table that the instance stands for.
        return RealmExtensionsKt.query(table, q -> kotlin.Unit.INSTANCE);
    }

    @Test
    public void historySyncOfTwoDaysStoresEachKind() throws Exception {
        FundoWatch watch = new FundoWatch("11:22:33:44:55:88", "FW-3", 0xFD01);
        LocalDate today = LocalDate.now();
        LocalDate yesterday = today.minusDays(1);
        // The battery level the watch reports reaches the stored device during the sync.
        watch.battery = 64;
        // Hours with a nonzero count give one StepBean each: 1200 at 9 and 300 at 18 today, plus
        // 2500 at 10 yesterday, three rows in all.
        int[] steps = new int[24];
        steps[9] = 1200;
        steps[18] = 300;
        watch.stepsPerHour.put(today, steps);
        int[] before = new int[24];
        before[10] = 2500;
        watch.stepsPerHour.put(yesterday, before);
        // Each entry is state, hour, minute, and a state lasts until the next entry: state 1 from
        // 22:00 to 23:30 is 90 minutes, state 2 from 23:30 to 3:00 is 210, and state 1 from 3:00
        // to 6:30 is 210 more. That gives 210 deep (state 2) and 300 light (state 1), and the
        // final state 0 only ends the night.
        watch.sleep.put(yesterday, List.of(new int[]{1, 22, 0}, new int[]{2, 23, 30}, new int[]{1, 3, 0}, new int[]{0, 6, 30}));
        watch.heartRates.put(today, List.of(new int[]{8, 0, 0, 72}, new int[]{9, 0, 0, 135}));
        watch.bloodOxygen.put(yesterday, List.<int[]>of(new int[]{7, 30, 0, 97}));
        // Hour, minute, then the whole degrees and the tenth: 36 and 6 are stored as 36.6.
        watch.temperatures.put(today, List.<int[]>of(new int[]{10, 15, 36, 6}));
        // Fields five to nine of this entry are asserted below: 1800 is stored as sport time, 4200
        // as a distance of 4.2, 250000 as 250 calories, 5100 as steps and 150 as the maximum heart
        // rate.
        watch.sports.put(today, List.<int[]>of(new int[]{1, 7, 0, 0, 1800, 4200, 250000, 5100, 150, 120, 90}));
        // The app syncs today and the day before once the init queue is through.
        startApp(watch, "DEVICE_FUNDO");
        // The test waits on the blood-oxygen row, a kind from the day before, before it reads the
        // other tables.
        waitFor(() -> !rows(new BOBean()).isEmpty());

        assertEquals(64, DeviceManager.instance.device().getBattery());
        List<StepBean> stepRows = rows(new StepBean());
        assertEquals(3, stepRows.size());
        // Yesterday's hour-10 count is stored under that date's day of month and the hour, not
        // only today's.
        assertTrue(stepRows.stream().anyMatch(r -> r.getStep() == 2500 && r.getHour() == 10 && r.getDay() == yesterday.getDayOfMonth()));
        // The night that began yesterday at 22:00 is read back under today's date.
        SleepBean night = app.main.core.data.HealthDataRecorder.Recorder.getCurrSleep(java.sql.Date.valueOf(today));
        assertEquals(210, night.getDeep());
        assertEquals(300, night.getLight());
        assertEquals(2, app.main.core.data.HealthDataRecorder.Recorder.getHistorySleep(java.sql.Date.valueOf(yesterday)).size());
        assertTrue(rows(new HeartRateBean()).stream().anyMatch(r -> r.getHeartrate() == 135));
        assertEquals(97, rows(new BOBean()).get(0).getBloodOxygen());
        // The float compare allows 0.001 because 36.6 has no exact float value.
        assertEquals(36.6f, rows(new TempBean()).get(0).getTemp(), 0.001);
        SportBean sport = rows(new SportBean()).get(0);
        assertEquals(5100, sport.getStep());
        assertEquals(4.2f, sport.getDistance(), 0.001);
        assertEquals(250f, sport.getCalories(), 0.001);
        assertEquals(1800L, sport.getSportTime());
        assertEquals(150, sport.getMaxHeart());
    }

    @Test
    public void liveValuesAndTheWatchsOwnFramesReachTheApp() throws Exception {
        FundoWatch watch = new FundoWatch("11:22:33:44:55:99", "FW-4", 0xFD01);
        android.app.Activity main = startApp(watch, "DEVICE_FUNDO");
        // Live values, a find-phone request and two camera key frames are sent back to back; the
        // wait below ends on the END_CAMERA event, and the test relies on the earlier frames being
        // handled by then.
        watch.liveHeartRate(77);
        watch.liveSteps(4321, 180.5f, 3.2f);
        watch.findPhone();
        watch.cameraKey(0x47);
        watch.cameraKey(0x48);
        waitFor(() -> posted("CAMERA", "END_CAMERA"));
        // Live values are stored with isHistory false, which keeps them apart from synced history
        // rows.
        assertTrue(rows(new HeartRateBean()).stream().anyMatch(r -> r.getHeartrate() == 77 && !r.isHistory()));
        assertTrue(rows(new StepBean()).stream().anyMatch(r -> r.getStep() == 4321 && !r.isHistory()));
        // The find-phone frame makes the phone vibrate, seen through the Vibrator shadow.
        assertTrue(shadowOf((android.os.Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The Today page on screen shows them as they come; the shutter opened the phone's camera.
        assertEquals(List.of("4321", "77"), todayValues(main).subList(0, 2));
        // The camera was started from the application context, which on Android needs
        // FLAG_ACTIVITY_NEW_TASK; the flag check below holds the app to that.
        android.content.Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue((camera.getFlags() & android.content.Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // After music key 6 a single idle is enough, since the media key is sent on the main
        // looper.
        watch.musicKey(6);
        shadowOf(Looper.getMainLooper()).idle();
        android.media.AudioManager audio = (android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Key 6 is dispatched through AudioManager as the next-track media key.
        assertEquals(android.view.KeyEvent.KEYCODE_MEDIA_NEXT, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());
    }

    @Test
    public void eachSettingArrivesAtTheWatchAsItsFrame() throws Exception {
        // The address is upper-cased to the form the other tests use.
        FundoWatch watch = new FundoWatch("11:22:33:44:55:aa".toUpperCase(), "FW-5", 0xFD02);
        DeviceManager manager = connect(watch, "DEVICE_OPLAYER");
        // The unit is read from the preference store, so CURR_UNIT 1 turns into byte 0 of the
        // "2/1" frame.
        app.core.main.util.PreferenceStore.INSTANCE.put("CURR_UNIT", 1);
        // Each settings call only enqueues its frame; the waitFor below lets the queue send them
        // all before any check.
        manager.syncUnit(true);
        manager.syncTime();
        manager.setTimeFormat(true);
        com.dradanor.orunningplus.bean.UserInfo user = new com.dradanor.orunningplus.bean.UserInfo();
        user.setStepGoal(10000);
        manager.setUserGoal(user);
        manager.setWeather("today", 20.4, 25.6, 18.2, 3, new ArrayList<>());
        manager.setGesture(true, false);
        manager.setDoNotDisturb(new RemindBean(null, true, 3, true, 22, 0, 7, 0, null, null, null));
        manager.setDrinkRemind(new RemindBean(null, true, 2, true, 9, 0, 18, 30, "1111100", 90, null));
        manager.setSedentaryRemind(new RemindBean(null, true, 0, true, 9, 0, 18, 0, "1111100", 300, 50));
        manager.setTemperatureRemind(new RemindBean(null, true, 6, true, 8, 0, 20, 0, null, 30, null));
        manager.setHeartRateTimer(new RemindBean(null, true, 1, true, 6, 0, 23, 0, null, 10, null));
        manager.saveAlarms(List.of(new RemindBean(watch.address, false, 1, true, 7, 15, null, null, "1111100", null, null)));
        manager.sendNotification(new com.dradanor.orunningplus.bean.NotificationDate("com.whatsapp", "Ann", "Hi"));
        manager.findDevice();
        manager.resetDevice();
        manager.setTakePhoto(true);
        // Frame keys the calls above produce; the wait needs all of them, so a call that stopped
        // sending its frame would make the test time out.
        String[] frames = {"2/1", "2/39", "2/32", "2/34", "2/52", "3/48", "13/1", "6/100", "2/40", "2/37", "18/6", "2/53", "2/33", "6/96", "5/80", "12/199", "4/73"};
        waitFor(() -> java.util.Arrays.stream(frames).allMatch(watch.received::containsKey));

        assertEquals(1, watch.received.get("2/1")[0]);
        // Byte 3 of the "2/32" frame is the current hour, which ties that frame to syncTime.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY), watch.received.get("2/32")[3]);
        // A goal of 10000 is 0x2710, sent low byte first as 0x10 and 0x27, followed by 0.
        assertArrayEquals(new byte[]{0x10, 0x27, 0}, java.util.Arrays.copyOf(watch.received.get("2/34"), 3));
        // The weather goes low, high, code, current, each rounded: 18.2 becomes 18, 25.6 becomes
        // 26, code 3 is kept, and 20.4 becomes 20.
        assertArrayEquals(new byte[]{18, 26, 3, 20}, watch.received.get("3/48"));
        // setGesture(true, false) gives 0, 1, 0, the same bytes the Raise to wake row sends in the
        // settings-row test.
        assertArrayEquals(new byte[]{0, 1, 0}, watch.received.get("13/1"));
        // The on byte 1 comes first, then the start and end hours and minutes taken unchanged from
        // the reminder, 22:00 to 7:00.
        assertArrayEquals(new byte[]{1, 22, 0, 7, 0}, watch.received.get("6/100"));
        // The drink interval of 90 sits at index 6 of its frame.
        assertEquals(90, watch.received.get("2/40")[6]);
        // 300 minutes and a threshold of 50, low byte first like the one-byte values.
        assertArrayEquals(new byte[]{0x2C, 0x01, 50, 0}, java.util.Arrays.copyOfRange(watch.received.get("2/37"), 4, 8));
        // The temperature reminder: on, 8:00 to 20:00, then its 30.
        assertArrayEquals(new byte[]{1, 8, 0, 20, 0, 30}, watch.received.get("18/6"));
        // The heart-rate timer has the same layout: on, 6:00 to 23:00, then its 10.
        assertArrayEquals(new byte[]{1, 6, 0, 23, 0, 10}, watch.received.get("2/53"));
        // The alarm frame begins with the alarm's hour and minute, 7 and 15.
        assertArrayEquals(new byte[]{7, 15}, java.util.Arrays.copyOf(watch.received.get("2/33"), 2));
        assertArrayEquals(new byte[]{7, 'A', 0, 'n', 0, 'n', 0}, java.util.Arrays.copyOf(watch.received.get("6/96"), 7));
        // setTakePhoto(true) sends a single byte 1.
        assertArrayEquals(new byte[]{1}, watch.received.get("4/73"));
    }

    /** A picture of one colour, saved as a PNG file. */
    private static String picture(int width, int height, int color) throws java.io.IOException {
        // ARGB_8888 with eraseColor gives every pixel exactly the colour, so the converted bytes
        // the tests assert are the same across the whole picture.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        // The same cache file name is reused on every call, so each call replaces the previous
        // picture.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // PNG is lossless, so quality 100 doesn't matter and the colour reads back unchanged.
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The picker that the screen opened gives back the picture. */
    private static void pick(android.app.Activity screen, String path) {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(screen);
        // Takes the latest activity the screen started for a result, which must be the picture
        // selector.
        android.content.Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(com.luck.picture.lib.PictureSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The result carries the file under the "path" extra, the form the screen reads its pick
        // from.
        shadow.receiveResult(picker, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("path", path));
    }

    private static String text(android.view.View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    /** The row of a settings list with the title, laid out. */
    private static android.view.View row(RecyclerView list, String title) {
        list.measure(0, 0);
        // An 8000-pixel height binds every settings row, so the search below covers the whole
        // list.
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tv_settings_title)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // A missing title fails the test at once, so row() also asserts that a row exists.
        throw new AssertionError("no row " + title);
    }

    /**
     * Checking the switch runs its change listener just as a tap would, which is what sends the
     * setting to the watch.
     */
    private static void toggle(RecyclerView list, String title, boolean on) {
        ((android.widget.CompoundButton) row(list, title).findViewById(R.id.sw_settings)).setChecked(on);
    }

    /** Switches the reminder to the state and back; the watch gets it changed in its on/off byte only, then as it had it. */
    private static void switchAndBack(RecyclerView remind, String title, boolean on, java.util.function.Supplier<byte[]> held) throws Exception {
        // The watch's bytes are copied before the switch, so a later change made on the watch side
        // can't shift the expected array.
        byte[] before = held.get().clone();
        toggle(remind, title, on);
        // Only the on/off byte, index 0, is waited on; the full compare then shows that no other
        // byte changed.
        waitFor(() -> held.get()[0] == (on ? 1 : 0));
        byte[] changed = before.clone();
        changed[0] = (byte) (on ? 1 : 0);
        assertArrayEquals(changed, held.get());
        // Switching back must restore the original array exactly, showing that the app resends the
        // start, end, days and two-byte fields it read from the watch and does not rebuild them
        // from defaults.
        toggle(remind, title, !on);
        waitFor(() -> held.get()[0] == before[0]);
        assertArrayEquals(before, held.get());
    }

    @Test
    public void remindPageFollowsTheWatchsRemindersAndTheyGoBackUnchanged() throws Exception {
        // The reminders are set on the watch before the app starts, so every row on the page comes
        // from what the init queue reads.
        FundoWatch watch = new FundoWatch("11:22:33:44:56:10", "FW-20", 0xFD01);
        // Weekdays at 7:30 (type 1), every day at 6:45 (type 0), Sundays at 10:00 (type 2).
        byte[] alarms = {7, 30, 0x1F, 1, 1, 6, 45, 0x7F, 0, 1, 10, 0, 0x40, 2, 1};
        // Each alarm takes five bytes: hour, minute, days, type, on. Days 0x1F sets bits 0 to 4,
        // Monday to Friday; 0x7F sets all seven; 0x40 sets bit 6 alone, Sunday.
        System.arraycopy(alarms, 0, watch.alarms, 0, alarms.length);
        // Days from Monday at bit 0; the two-byte fields (interval, sedentary time and threshold) low byte first.
        watch.drink = new byte[]{0, 9, 0, 18, 30, 0x15, 0x78, 0};
        // The drink bytes: off, 9:00 to 18:30, days 0x15 (bits 0, 2, 4), interval 0x0078 = 120.
        // These: on, 10:00 to 17:00, days 0x3E (bits 1 to 5), sedentary time 0x002D = 45,
        // threshold 0x0078 = 120.
        watch.sedentary = new byte[]{1, 10, 17, 0x3E, 0x2D, 0, 0x78, 0};
        // The page, built at the start, shows what the init queue reads afterwards.
        RecyclerView remind = startApp(watch, "DEVICE_FUNDO").findViewById(R.id.rv_remind);
        // row() throws when a title is missing, so this loop asserts that each alarm and reminder
        // shows with the times read from the watch.
        for (String title : new String[]{"Alarm 07:30", "Alarm 06:45", "Alarm 10:00", "Sedentary reminder 10:00–17:00", "Drink reminder 09:00–18:30"}) {
            row(remind, title);
        }
        // One row a reminder: these and the watch's temperature reminder.
        assertEquals(6, rows(new RemindBean()).size());

        // One alarm off: all of them go back, that one off and the others as the watch had them.
        toggle(remind, "Alarm 07:30", false);
        // Index 4 is the first alarm's on byte, so the expected array now matches what the switch
        // should send.
        alarms[4] = 0;
        waitFor(() -> watch.alarms[4] == 0);
        // copyOf pads to 25 bytes with zeros: the watch holds five alarm slots of five bytes, and
        // the two unused slots must stay zero.
        assertArrayEquals(java.util.Arrays.copyOf(alarms, 25), watch.alarms);
        // The drink reminder starts off, so it is switched on and back; the sedentary one starts
        // on, so it is switched off and back.
        switchAndBack(remind, "Drink reminder 09:00–18:30", true, () -> watch.drink);
        switchAndBack(remind, "Sedentary reminder 10:00–17:00", false, () -> watch.sedentary);
        // Switching updates the existing reminder rows; none is added, so the count stays six.
        assertEquals(6, rows(new RemindBean()).size());
    }

    /**
     * A server on localhost: a request under the path is answered with what answer gives for its whole
     * address (null: the server fails), then kept in asked as its path and query.
     */
    static com.sun.net.httpserver.HttpServer serve(String path, List<String> asked,
            java.util.function.Function<String, byte[]> answer) throws java.io.IOException {
        // Port 0 has the system pick a free port; the handler reads the real one back from the
        // server to build the full address it passes to answer.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
        server.createContext(path, exchange -> {
            // answer gets the whole address, so the firmware server can turn its .xml address into
            // the matching .bin link.
            byte[] body = answer.apply("http://localhost:" + server.getAddress().getPort() + exchange.getRequestURI());
            // The request is recorded before the response is sent, so by the time the app has
            // acted on a reply its request is already in asked.
            asked.add(exchange.getRequestURI().toString());
            // A null answer gives status 500 with length -1, which sends no body.
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** A city's weather as the weather server gives it. */
    private static String city(String name, double temp, double high, double low, int code) {
        // Locale.US keeps a decimal point in the temperatures whatever the default locale is; dt
        // is the current time in seconds.
        return String.format(java.util.Locale.US, "{\"id\":1,\"name\":\"%s\",\"dt\":%d,\"main\":{\"temp\":%s,\"temp_max\":%s,\"temp_min\":%s},"
                + "\"weather\":[{\"id\":%d,\"main\":\"Sky\",\"description\":\"sky\"}],\"sys\":{\"country\":\"DE\"},\"coord\":{\"lat\":52.5,\"lon\":13.4}}",
                name, System.currentTimeMillis() / 1000, temp, high, low, code);
    }

    @Test
    public void theWeatherAtTheStoredLocationReachesTheWatchOnEachCheck() throws Exception {
        // The answer sits in a one-element array, so the handler lambda sees the replacements made
        // later in the test.
        String[] answer = {"{\"list\":[" + city("Berlin", 21.6, 24.4, 17.4, 500) + "," + city("Potsdam", 20.0, 23.0, 16.0, 800) + "]}"};
        List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.sun.net.httpserver.HttpServer server = serve("/weather", asked, address -> answer[0] == null ? null : answer[0].getBytes());
        // WEATHER_SERVER points the app's weather requests at the local server.
        app.core.main.util.PreferenceStore.INSTANCE.put("WEATHER_SERVER", "http://localhost:" + server.getAddress().getPort());
        android.location.LocationManager locations = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled and given a last known location, which the main screen
        // stores and the weather request then uses.
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.4);
        shadowOf(locations).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, here);
        try {
            // The main screen stores the location; the watch's check after its init queue asks for it.
            FundoWatch watch = new FundoWatch("11:22:33:44:56:13", "FW-23", 0xFD01);
            startApp(watch, "DEVICE_FUNDO");
            waitFor(() -> watch.received.containsKey("3/48"));
            // The request carries the stored latitude and longitude as they were set, 52.52 and
            // 13.4.
            assertEquals("/weather?lat=52.52&lon=13.4", asked.get(0));
            // The first city's low, high, weather group (rain) and current temperature, rounded.
            assertArrayEquals(new byte[]{17, 24, 2, 22}, watch.received.remove("3/48"));
            // Every city in the reply is stored, in reply order.
            assertEquals(List.of("Berlin", "Potsdam"), rows(new com.dradanor.orunningplus.bean.LocalWeatherBean()).stream()
                    .map(com.dradanor.orunningplus.bean.LocalWeatherBean::getCityName).collect(java.util.stream.Collectors.toList()));

            // The next resume asks again; a server that fails sends nothing.
            answer[0] = "{\"list\":[" + city("Berlin", -3.2, 1.0, -6.8, 601) + "]}";
            // Starting the launcher again acts as a resume, which triggers a new check.
            com.dradanor.orunningplus.Launcher.start(null);
            waitFor(() -> watch.received.containsKey("3/48"));
            // Rounding of negative values: low -6.8 becomes -7, high 1.0 becomes 1, code 601 gives
            // group 3, and current -3.2 becomes -3.
            assertArrayEquals(new byte[]{-7, 1, 3, -3}, watch.received.remove("3/48"));
            // With a null answer the server returns 500 for the third request.
            answer[0] = null;
            com.dradanor.orunningplus.Launcher.start(null);
            // The wait is on the third request itself; the real sleep and the further looper
            // second then give a send that shouldn't happen the time to show up.
            waitFor(() -> asked.size() == 3);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(watch.received.containsKey("3/48"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void settingsRowsSendTheirFramesAndTheBatteryRowShowsTheWatchs() throws Exception {
        FundoWatch watch = new FundoWatch("11:22:33:44:56:11", "FW-21", 0xFD02);
        // The battery level shows in the title of its settings row, which row() finds as "Battery:
        // 57%".
        watch.battery = 57;
        RecyclerView settings = startApp(watch, "DEVICE_OPLAYER").findViewById(R.id.rv_settings);
        // Frames from startup are cleared so that the wait below can only be met by the rows' own
        // sends.
        watch.received.clear();
        toggle(settings, "12-hour time", true);
        toggle(settings, "Imperial units", true);
        toggle(settings, "Raise to wake", true);
        row(settings, "Find the watch").performClick();
        row(settings, "Reset the watch").performClick();
        row(settings, "Battery: 57%").performClick();
        String[] frames = {"2/32", "2/1", "13/1", "5/80", "12/199", "4/64"};
        waitFor(() -> java.util.Arrays.stream(frames).allMatch(watch.received::containsKey));
        // Byte 7 of the "2/32" frame is the 12-hour flag the first switch set.
        assertEquals(1, watch.received.get("2/32")[7]);
        // The watch records the imperial unit the second switch sent.
        assertEquals(1, watch.unit);
        // Raise to wake sends the same bytes as setGesture(true, false).
        assertArrayEquals(new byte[]{0, 1, 0}, watch.received.get("13/1"));
    }

    private static android.service.notification.StatusBarNotification notification(String pkg, String title, String text) {
        // The channel id is used only to build the notification; the listener reads its title and
        // text.
        android.app.Notification notification = new android.app.Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle(title).setContentText(text).build();
        // The notification is posted for the given package with id 1 and the current time, so the
        // listener can match the package against its switch list.
        return new android.service.notification.StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification,
                android.os.Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void notificationsOfSwitchedOnAppsReachTheWatchCutToTheirLength() throws Exception {
        FundoWatch watch = new FundoWatch("11:22:33:44:56:12", "FW-22", 0xFD01);
        startApp(watch, "DEVICE_FUNDO");
        // Launcher.start with a class name opens that screen, whose list holds the per-app
        // switches.
        RecyclerView switches = com.dradanor.orunningplus.Launcher.start(
                com.dradanor.orunningplus.function.notification.NotifiManagerActivity.class.getName()).findViewById(R.id.rv_notifi);
        // The listener is built directly and called by hand, so no system binding is involved.
        com.dradanor.orunningplus.service.NotificationListener listener =
                Robolectric.buildService(com.dradanor.orunningplus.service.NotificationListener.class).create().get();
        watch.received.clear();
        toggle(switches, "WhatsApp", false);
        // The first package has been switched off and the second is not in the list, so neither
        // may reach the watch; a second of looper time gives a wrong send the chance to appear.
        listener.onNotificationPosted(notification("com.whatsapp", "Ann", "Off"));
        listener.onNotificationPosted(notification("org.example.chat", "Bob", "Not in the list"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(watch.received.containsKey("6/96"));

        // The phone's dialer: a call goes out as its title alone, so one without a title is dropped, and the listener goes on.
        android.content.pm.ResolveInfo dialer = new android.content.pm.ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        // The dialer package is registered for ACTION_DIAL so that the app can recognise calls by
        // their package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new android.content.Intent(android.content.Intent.ACTION_DIAL), dialer);
        toggle(switches, "Calls", true);
        // A call goes out as its title alone, and this one has an empty title, so nothing is sent.
        listener.onNotificationPosted(notification("com.android.dialer", "", "Missed call"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(watch.received.containsKey("6/96"));
        toggle(switches, "WhatsApp", true);
        listener.onNotificationPosted(notification("com.whatsapp", "Ann", "Lunch at one?"));
        waitFor(() -> watch.received.containsKey("6/96"));
        // remove takes the frame out, so the wait for the next notification can't be met by this
        // one.
        byte[] sent = watch.received.remove("6/96");
        // WhatsApp's type, then the title and text, each character low byte first.
        assertEquals(7, sent[0]);
        // Bytes after the type are UTF-16LE: the title, " : ", then the text.
        assertEquals("Ann : Lunch at one?", new String(sent, 1, sent.length - 1, java.nio.charset.StandardCharsets.UTF_16LE));
        listener.onNotificationPosted(notification("com.whatsapp", "Ann", "x".repeat(80)));
        waitFor(() -> watch.received.containsKey("6/96"));
        sent = watch.received.get("6/96");
        // The 80-character text is cut to its first 54 characters followed by "...".
        assertEquals("Ann : " + "x".repeat(54) + "...", new String(sent, 1, sent.length - 1, java.nio.charset.StandardCharsets.UTF_16LE));
    }

    @Test
    public void unbindSendsTheUnbindFrameAndDisconnects() throws Exception {
        FundoWatch watch = new FundoWatch("11:22:33:44:55:BB", "FW-6", 0xFD01);
        // The watch starts both pairing and bound, so the unbind has a bond to clear.
        watch.pairing = true;
        watch.bound = true;
        android.app.Activity main = startApp(watch, "DEVICE_FUNDO");
        WatchManager manager = (WatchManager) DeviceManager.holder();
        assertTrue(manager.isConnected());
        RecyclerView settings = main.findViewById(R.id.rv_settings);
        settings.measure(0, 0);
        settings.layout(0, 0, 1080, 1920);
        // Child 3 of the laid-out settings list is the unbind row.
        settings.getChildAt(3).performClick();
        waitFor(() -> !manager.isConnected());
        // The unbind sends a frame under "4/74" before the link drops.
        assertNotNull(watch.received.get("4/74"));
        assertFalse(watch.bound);
        // The watch is let go: a resume, or the reconnect's time, connects nothing and shows no dialog.
        assertEquals("", DeviceManager.instance.device().getBleAddress());
        // Resetting the dialog record leaves only dialogs shown after the unbind to be checked.
        org.robolectric.shadows.ShadowDialog.reset();
        Robolectric.buildActivity(com.dradanor.orunningplus.function.main.MainActivity.class).setup().pause().resume();
        // Fifteen seconds of looper time let any reconnect timer run out, and no scan may start
        // from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(standin.GattDevice.scans().isEmpty());
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.tv_dialog_title) != null
                && "Warning".equals(((android.widget.TextView) d.findViewById(R.id.tv_dialog_title)).getText().toString())));
    }

    @Test
    public void aMacMismatchOnThePairCheckFailsAndAsksToReconnect() throws Exception {
        FundoWatch watch = new FundoWatch("11:22:33:44:55:CC", "FW-7", 0xFD01);
        watch.pairing = true;
        watch.bound = true;
        // The MAC the watch reports differs from its address in the last octet, which the pair
        // check must refuse.
        watch.reportedMac = "11:22:33:44:55:CD";
        storeAndFind(watch, "DEVICE_FUNDO");
        waitFor(() -> posted("BLUETOOTH_MESSAGE", "CONNECTION_FAILED_RECONNECT"));
        assertFalse(posted("BLUETOOTH_MESSAGE", "CONNECTION_SUCCESS"));
        // The failed pair check also clears the stored address.
        assertEquals("", DeviceManager.instance.device().getBleAddress());
        // No frame under "4/68" was sent, so the exchange stopped at the check.
        assertFalse(watch.received.containsKey("4/68"));
    }

    @Test
    public void aTapOnTheStoredWatchsDetailsPostsTheRow() throws Exception {
        // Only the address and name are stored, with no device type and no watch, so the screen's
        // details list is built from this row alone.
        DeviceInfo info = new DeviceInfo();
        info.setBleAddress("11:22:33:44:55:DD");
        info.setBleName("FW-8");
        RealmExtensionsKt.save(info);
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        RecyclerView details = activity.findViewById(R.id.rv_device_detail);
        details.measure(0, 0);
        details.layout(0, 0, 1080, 600);
        // Child 1 of the details list is the address row; its click posts the event at once, so no
        // wait is needed.
        details.getChildAt(1).performClick();
        // findFirst().get() throws when no such event was posted, which fails the test.
        BusEvent selected = events.stream().filter(e -> e.getType().equals("DEVICE_SELECT_ONCLICK")).findFirst().get();
        assertEquals("11:22:33:44:55:DD", ((app.connect.mvp.DeviceDetailData) selected.getData()).getValue());
    }

    @Test
    public void aDialFromTheSettingsRowIsPushedPackByPackAndARefusingWatchEndsIt() throws Exception {
        FundoWatch watch = new FundoWatch("11:22:33:44:55:EE", "FW-9", 0xFD01);
        android.app.Activity main = startApp(watch, "DEVICE_FUNDO");
        RecyclerView settings = main.findViewById(R.id.rv_settings);
        // The state text sits beside the settings list, under the list's parent view.
        android.view.View state = ((android.view.View) settings.getParent()).findViewById(R.id.tv_dial_state);
        row(settings, "Custom watch face").performClick();
        pick(main, picture(300, 300, android.graphics.Color.RED));
        // The wait needs both the file at the watch and the success event, so neither is checked
        // before the other has happened.
        waitFor(() -> watch.dialFile != null && posted("DIAL_SEND_END", true));
        assertTrue(watch.dialFileValid);
        // The file the app built in SDPATH must be byte for byte what the watch received.
        byte[] built = java.nio.file.Files.readAllBytes(new java.io.File(app.constant.Constants.SDPATH, "time_top.bin").toPath());
        assertArrayEquals(built, watch.dialFile);
        // The background starts 166408 bytes before the end: red in RGB 565, high byte first.
        int background = built.length - 166408;
        // Red in RGB 565 is 0xF800, which high byte first gives 0xF8 then 0x00.
        assertEquals((byte) 0xF8, built[background]);
        assertEquals(0, built[background + 1]);
        // A progress event of 50 was posted during the send.
        assertTrue(posted("DIAL_SEND_PROGRESS", 50));
        assertEquals("The watch face is sent.", text(state));

        // A picture that no longer reads ends it as failed.
        row(settings, "Custom watch face").performClick();
        // The picker returns a path with no file behind it.
        pick(main, new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath());
        waitFor(() -> posted("DIAL_SEND_END", false));
        // Events are cleared so that the next wait for a false end can't be met by this one.
        events.clear();

        // With dialSupport false the watch refuses the face.
        watch.dialSupport = false;
        row(settings, "Custom watch face").performClick();
        pick(main, picture(300, 300, android.graphics.Color.BLUE));
        waitFor(() -> posted("DIAL_SEND_END", false));
        assertEquals("The watch did not take the watch face.", text(state));
    }

    /** Opens the firmware screen on a firmware file of the given size, as the update flow does. */
    private com.dradanor.orunningplus.function.firmware.FirmwareUpdateActivity updateFirmware(int size) throws Exception {
        byte[] image = new byte[size];
        // The generator is seeded with the size, so the bytes are the same on every run.
        new java.util.Random(size).nextBytes(image);
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "firmware.bin");
        java.nio.file.Files.write(file.toPath(), image);
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.dradanor.orunningplus.function.firmware.FirmwareUpdateActivity.class).putExtra("FirmwarePath", file.getPath());
        return Robolectric.buildActivity(com.dradanor.orunningplus.function.firmware.FirmwareUpdateActivity.class, intent).setup().get();
    }

    private static String state(android.app.Activity activity) {
        // Reads the firmware screen's state text, compared with string resources in the update
        // tests.
        return ((android.widget.TextView) activity.findViewById(R.id.tv_firmware_state)).getText().toString();
    }

    @Test
    public void anOlderPxiWatchIsOfferedTheServersFirmwareAndTakesItPaddedToWholeBlocks() throws Exception {
        byte[] image = new byte[1000];
        new java.util.Random(1000).nextBytes(image);
        // The newest version sits in an array, so the handler lambda sees the change to 1.0.1 made
        // later.
        String[] newest = {"1.0.0"};
        List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Addresses ending in .xml get a version and a url that names the same path with .bin;
        // every other address gets the image bytes.
        com.sun.net.httpserver.HttpServer server = serve("/firmware/", asked, address -> address.endsWith(".xml")
                ? ("<firmware><version>" + newest[0] + "</version><url>" + address.replace(".xml", ".bin") + "</url></firmware>").getBytes()
                : image);
        app.core.main.util.PreferenceStore.INSTANCE.put("FIRMWARE_SERVER", "http://localhost:" + server.getAddress().getPort());
        try {
            FundoWatch watch = new FundoWatch("11:22:33:44:56:01", "FW-10", 0xFD01);
            // Screen 10 picks the file name of the version check: the first request is
            // /firmware/10.xml.
            watch.screen = 10;
            // The check after the init queue (on a thread of its own) finds the watch's own version: no offer.
            startApp(watch, "DEVICE_FUNDO");
            waitFor(() -> !asked.isEmpty());
            assertEquals("/firmware/10.xml", asked.get(0));
            // A firmware file that cannot be read ends the update as failed.
            DeviceManager.holder().startFirmwareUpdate(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.bin").getPath());
            // No wait is used: the failure for an unreadable file is posted during the call
            // itself.
            assertTrue(posted("FIRMWARE_UPDATE_END", false));
            // Events are cleared so the later end and offer checks only see the update that
            // follows.
            events.clear();

            // A newer one is offered when the app comes back; Start fetches it for the update screen.
            newest[0] = "1.0.1";
            com.dradanor.orunningplus.Launcher.start(null);
            // The offer appears as a dialog whose title is "Firmware".
            waitFor(() -> "Firmware".equals(text(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title))));
            // The checks run one after another: an offer of the first would be here before this one.
            assertTrue(events.stream().filter(e -> e.getType().equals("FIRMWARE_NEW_VERSION_AVAILABLE"))
                    .allMatch(e -> "1.0.1".equals(((com.dradanor.orunningplus.bean.FirmVersionBean) e.getData()).getVersion())));
            // The positive button starts the download that leads to the update screen.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
            android.content.Intent[] update = new android.content.Intent[1];
            // The assignment inside the lambda keeps the intent once it appears, so the update
            // screen can be built from it.
            waitFor(() -> (update[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            android.app.Activity screen = Robolectric.buildActivity(com.dradanor.orunningplus.function.firmware.FirmwareUpdateActivity.class, update[0]).setup().get();
            // The wait accepts either outcome, and the assertion then requires success.
            waitFor(() -> posted("FIRMWARE_UPDATE_END", null));
            assertTrue(posted("FIRMWARE_UPDATE_END", true));
            assertTrue(posted("FIRMWARE_UPDATE_PROGRESS", 200));
            // The 1000-byte image reaches the watch as 1024 bytes, padded to whole blocks.
            assertEquals(1024, watch.firmwareImage.length);
            // The first 1000 bytes are the image unchanged; only the tail is padding.
            assertArrayEquals(image, java.util.Arrays.copyOf(watch.firmwareImage, 1000));
            assertEquals(screen.getString(R.string.firmware_done), state(screen));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aRealtekWatchIsUnboundThenUpdatedThroughTheVendorAdapter() throws Exception {
        FundoWatch watch = new FundoWatch("11:22:33:44:56:02", "FW-11", 0xFD02);
        // Screen 21 and the 0xFD02 id lead this watch through the other update path, which unbinds
        // it first.
        watch.screen = 21;
        watch.pairing = true;
        watch.bound = true;
        connect(watch, "DEVICE_OPLAYER");
        android.app.Activity screen = updateFirmware(700);
        // Both the end event and the lost bond are waited for, since the update unbinds the watch.
        waitFor(() -> posted("FIRMWARE_UPDATE_END", null) && !watch.bound);
        assertTrue(posted("FIRMWARE_UPDATE_END", true));
        // This path passes the 700 bytes on unpadded, unlike the 1000 to 1024 case.
        assertEquals(700, watch.firmwareImage.length);
        assertEquals(screen.getString(R.string.firmware_done), state(screen));
        // Unbound for the update, the watch is let go: it is bound again from the connect screen.
        waitFor(() -> DeviceManager.instance.device().getBleAddress().isEmpty());
    }

    @Test
    public void aNordicWatchIsUpdatedByTheNordicLibraryToItsEnd() throws Exception {
        FundoWatch watch = new FundoWatch("11:22:33:44:56:03", "FW-12", 0xFD01);
        connect(watch, "DEVICE_FUNDO");
        byte[] image = new byte[500];
        new java.util.Random(1).nextBytes(image);
        java.io.File zip = nordicZip(image);
        DeviceManager.holder().startFirmwareUpdate(zip.getPath());
        // Robolectric doesn't run started services by itself, so the requested update service is
        // built and started by hand.
        runStartedService();
        waitFor(() -> posted("FIRMWARE_UPDATE_END", null));
        assertTrue(posted("FIRMWARE_UPDATE_END", true));
        // The watch received exactly the image from the zip and activated it.
        assertArrayEquals(image, watch.dfuImage);
        assertTrue(watch.dfuActivated);
    }

    /** A Nordic distribution file: the manifest, the image and its init packet. */
    private static java.io.File nordicZip(byte[] image) throws java.io.IOException {
        java.io.File zip = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "firmware.zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("manifest.json"));
            // The manifest names app.bin and app.dat, matching the two entries that follow.
            out.write("{\"manifest\":{\"application\":{\"bin_file\":\"app.bin\",\"dat_file\":\"app.dat\"}}}".getBytes());
            out.putNextEntry(new java.util.zip.ZipEntry("app.bin"));
            out.write(image);
            out.putNextEntry(new java.util.zip.ZipEntry("app.dat"));
            // The fourteen bytes are written as the app.dat init packet.
            out.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14});
        }
        return zip;
    }

    /** The system starts the update service that the app asked for. */
    private static void runStartedService() {
        // Takes the next service start the app requested, the update service's intent.
        android.content.Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // create then startCommand with flags 0 and start id 1 runs the service on that intent as
        // the system would.
        Robolectric.buildService(com.dradanor.orunningplus.function.firmware.nordicota.OplayerDfuService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void aWatchBackInDfuModeResumesTheStoredUpdate() throws Exception {
        FundoWatch watch = new FundoWatch("11:22:33:44:56:04", "FW-13", 0xFD01);
        byte[] image = new byte[300];
        new java.util.Random(2).nextBytes(image);
        DeviceInfo info = new DeviceInfo();
        info.setBleAddress(watch.address);
        info.setDeviceType("DEVICE_FUNDO");
        // The stored row marks an update in progress, with the zip to resume from.
        info.setDFU(true);
        info.setDfuFilePath(nordicZip(image).getPath());
        RealmExtensionsKt.save(info);
        BleConnectionManager.instance().connect();
        advertiseWhenScanned(watch);
        // peek leaves the service start in place for runStartedService to take.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runStartedService();
        waitFor(() -> posted("FIRMWARE_UPDATE_END", true));
        assertArrayEquals(image, watch.dfuImage);
        // A finished update clears the DFU flag on the stored device.
        assertFalse(DeviceManager.instance.device().isDFU());
    }

    @Test
    public void aRealtekWatchOfType22BackInDfuModeResumesThroughTheVendorAdapter() throws Exception {
        FundoWatch watch = new FundoWatch("11:22:33:44:56:07", "FW-16", 0xFD02);
        byte[] image = new byte[400];
        new java.util.Random(3).nextBytes(image);
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "firmware.bin");
        java.nio.file.Files.write(file.toPath(), image);
        DeviceInfo info = new DeviceInfo();
        info.setBleAddress(watch.address);
        info.setDeviceType("DEVICE_OPLAYER");
        info.setDFU(true);
        // The type string "22" together with the DFU flag picks the resume path that uses the
        // firmware file held by the WATCH manager.
        info.setBraceletType("22");
        RealmExtensionsKt.save(info);
        // The firmware path is set on the manager, not on the stored row.
        DeviceManager.Managers.WATCH.setFirmwarePath(file.getPath());
        // The app is open on its main screen, the top of its task.
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(RuntimeEnvironment.getApplication(), com.dradanor.orunningplus.function.main.MainActivity.class);
        // The main screen is made the top of the task before the launcher starts.
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        com.dradanor.orunningplus.Launcher.start(null);
        advertiseWhenScanned(watch);
        waitFor(() -> posted("FIRMWARE_UPDATE_END", null));
        assertTrue(posted("FIRMWARE_UPDATE_END", true));
        assertArrayEquals(image, watch.firmwareImage);
        // Unbound for the update, as the update of types 20 and 21 lets it go.
        waitFor(() -> DeviceManager.instance.device().getBleAddress().isEmpty());
    }

    @Test
    public void aRescanConnectsTheStoredWatchAmongOthersOrEndsInItsTimeout() throws Exception {
        FundoWatch stored = new FundoWatch("11:22:33:44:56:05", "FW-14", 0xFD01);
        // The other watch advertises first but isn't the stored address, so it must stay
        // unconnected.
        FundoWatch other = new FundoWatch("11:22:33:44:56:06", "FW-15", 0xFD01);
        DeviceInfo info = new DeviceInfo();
        info.setBleAddress(stored.address);
        info.setDeviceType("DEVICE_FUNDO");
        RealmExtensionsKt.save(info);
        BleConnectionManager.instance().connect();
        advertiseWhenScanned(other, stored);
        waitFor(() -> posted("BLUETOOTH_MESSAGE", "CONNECTION_SUCCESS"));
        assertTrue(stored.connected);
        assertFalse(other.connected);
        // A null scanDisposable shows that the scan ended once the stored watch connected.
        assertTrue(BluetoothStatusListener.instance.getValue().scanDisposable == null);

        // Releasing and clearing events lets the second half count only its own failures.
        BleConnectionManager.instance().release();
        events.clear();
        // The app's start looks for the stored watch; a resume while it looks leaves one scan.
        Robolectric.buildActivity(com.dradanor.orunningplus.function.main.MainActivity.class).setup().pause().resume();
        waitFor(() -> !standin.GattDevice.scans().isEmpty());
        // The start and the resume together leave only one running scan.
        assertEquals(1, standin.GattDevice.scans().size());
        // Only a watch that isn't stored advertises, so the scan ends in its timeout with one
        // failure event.
        other.advertise();
        waitFor(() -> posted("BLUETOOTH_MESSAGE", "CONNECTION_FAILED_RECONNECT"));
        assertFalse(posted("BLUETOOTH_MESSAGE", "CONNECTION_SUCCESS"));
        assertEquals(1, events.stream().filter(e -> "CONNECTION_FAILED_RECONNECT".equals(e.getData())).count());
        // RxAndroidBle stops the scan on its own thread, after the timeout's event.
        waitFor(() -> standin.GattDevice.scans().isEmpty());
    }

    @Test
    public void aUteBandFoundByTheRescanReportsItsStepsHeartRateAndSleep() throws Exception {
        standin.UteBand band = new standin.UteBand("11:22:33:44:57:01", "UB-1");
        band.steps = 3200;
        band.metres = 2400;
        band.calories = 150;
        band.heartRate = 68;
        // Each entry is state, hour, minute: state 1 from 23:00 to 1:00 is 120 minutes, state 0
        // from 1:00 to 4:00 is 180, and state 1 from 4:00 to 7:00 is 180. That gives 180 deep
        // (state 0) and 300 light (state 1).
        band.night.addAll(List.of(new int[]{1, 23, 0}, new int[]{0, 1, 0}, new int[]{1, 4, 0}, new int[]{2, 7, 0}));
        storeAndFind(band, "DEVICE_UET");
        waitFor(() -> rows(new StepBean()).stream().anyMatch(r -> r.getStep() == 3200));
        assertTrue(posted("BLUETOOTH_MESSAGE", "CONNECTION_SUCCESS"));
        assertTrue(DeviceManager.holder().isConnected());
        assertTrue(rows(new HeartRateBean()).stream().anyMatch(r -> r.getHeartrate() == 68));
        // Walking adds 800 steps to the 3200 already counted, so the live row shows 4000.
        band.walk(800, 600, 40);
        waitFor(() -> rows(new StepBean()).stream().anyMatch(r -> r.getStep() == 4000 && !r.isHistory()));
        assertTrue(posted("UPDATE_TYPE_STEP", null));
        // The sleep is read from the band library's store under today's date formatted yyyyMMdd.
        com.yc.pedometer.info.SleepTimeInfo night = com.dradanor.orunningplus.manager.UETManager.getSqlOperate()
                .querySleepInfo(app.bluetooth.util.DateUtils.formatDate(new java.util.Date(), "yyyyMMdd"));
        assertEquals(180, night.getDeepTime());
        assertEquals(300, night.getLightTime());
    }

    @Test
    public void aCrpWatchTakesABackgroundAndKeepsItsTimedHeartRateStateInTheReminder() throws Exception {
        standin.CrpWatch watch = new standin.CrpWatch("11:22:33:44:58:01", "CW-1");
        // The reminder follows the watch's heart-rate timing: 5 shows as open, and setting it to 0
        // below shows as closed.
        watch.timingHeartRate = 5;
        RealmExtensionsKt.save(new RemindBean(watch.address, true, 1, false, 6, 0, 23, 0, null, 10, null));
        DeviceInfo info = new DeviceInfo();
        info.setBleAddress(watch.address);
        info.setDeviceType("DEVICE_CRP");
        RealmExtensionsKt.save(info);
        android.app.Activity main = com.dradanor.orunningplus.Launcher.start(null);
        advertiseWhenScanned(watch);
        waitFor(() -> rows(new RemindBean()).get(0).getOpen());
        assertTrue(posted("BLUETOOTH_MESSAGE", "CONNECTION_SUCCESS"));
        watch.setTimingHeartRate(0);
        waitFor(() -> !rows(new RemindBean()).get(0).getOpen());

        // A picture chosen on the clock-face page goes to the watch as its face's background.
        android.view.View page = main.findViewById(R.id.btn_dial_pick);
        // The button on the clock-face page opens the picture selector that pick answers.
        page.performClick();
        pick(main, picture(300, 200, android.graphics.Color.BLUE));
        // The wait accepts either outcome; the assertion then requires success.
        waitFor(() -> posted("DIAL_SEND_END", null));
        assertTrue(posted("DIAL_SEND_END", true));
        // At least one progress value fell strictly between 0 and 100, so the send was split into
        // parts.
        assertTrue(events.stream().anyMatch(e -> e.getType().equals("DIAL_SEND_PROGRESS") && (Integer) e.getData() > 0 && (Integer) e.getData() < 100));
        assertEquals("The watch face is sent.", text(((android.view.View) page.getParent()).findViewById(R.id.tv_dial_state)));
        // Blue in RGB 565, low byte first, fills the 240 x 240 face, then its 120 x 120 thumbnail.
        assertEquals((240 * 240 + 120 * 120) * 2, watch.background.length);
        // The length is (57600 + 14400) × 2 = 144000 bytes, and blue 0x001F low byte first gives
        // 0x1F then 0x00.
        assertEquals((byte) 0x1F, watch.background[0]);
        assertEquals(0, watch.background[1]);
        // A picture that no longer reads ends the send as failed.
        page.performClick();
        // A path with no file ends the send as failed.
        pick(main, new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath());
        waitFor(() -> posted("DIAL_SEND_END", false));
    }

    @Test
    public void aFitCloudBandsHistoryOfTwoDaysIsStoredOnceEach() throws Exception {
        standin.FitCloudBand band = new standin.FitCloudBand("11:22:33:44:59:01", "H-FC1");
        java.time.LocalDateTime today = LocalDate.now().atTime(9, 0);
        java.time.LocalDateTime yesterday = today.minusDays(1);
        band.heartRate(yesterday, 70);
        band.heartRate(today, 75);
        band.bloodPressure(today, 120, 80);
        // The same blood pressure reading comes twice and is stored once.
        band.bloodPressure(today, 120, 80);
        band.oxygen(today, 98);
        // The temperature comes in tenths: 365 is stored as 36.5.
        band.temperature(today, 365);
        // Each segment is a type, a start and an end: type 2 runs 2 hours (120 minutes) and type 1
        // runs 3 hours (180); the assertions read 180 deep and 120 light, and the type-3 hour
        // counts as neither.
        band.sleep(today.toLocalDate().atStartOfDay(), new Object[]{2, today.minusHours(8), today.minusHours(6)},
                new Object[]{1, today.minusHours(6), today.minusHours(3)}, new Object[]{3, today.minusHours(3), today.minusHours(2)});
        // Today's two segments are summed into one row: 800 + 700 = 1500 steps, 600 + 500 = 1100
        // as a distance of 1.1, and 40000 + 30000 as 70 calories; only that one sport row is
        // stored.
        band.sport(today, 5, 600, new int[]{800, 600, 40000, 120}, new int[]{700, 500, 30000, 130});
        band.sport(yesterday, 5, 120, new int[]{200, 150, 9000, 110});
        // 100 and 50 steps in hour 9 make one row of 150, and yesterday's 300 makes the second
        // history row.
        band.steps(today.withMinute(5), 100, 70, 4000);
        band.steps(today.withMinute(25), 50, 35, 2000);
        band.steps(yesterday.withMinute(40), 300, 210, 12000);
        // The day's totals give the Today values 4200 and 74.
        band.todayTotals(4200, 3100, 180000, 74);
        storeAndFind(band, "DEVICE_FITCLOUD");
        // The raw version preference is written during the sync, so waiting for it and for step
        // rows means the history is stored.
        waitFor(() -> !rows(new StepBean()).isEmpty() && app.core.main.util.PreferenceStore.INSTANCE.getString("fit_cloud_raw_version", "").length() > 0);

        assertEquals(2, rows(new HeartRateBean()).stream().filter(HeartRateBean::isHistory).count());
        assertEquals(1, rows(new com.dradanor.orunningplus.bean.BPBean()).size());
        assertEquals(98, rows(new BOBean()).get(0).getBloodOxygen());
        assertEquals(36.5f, rows(new TempBean()).get(0).getTemp(), 0.001);
        SleepBean night = app.main.core.data.HealthDataRecorder.Recorder.getCurrSleep(java.sql.Date.valueOf(today.toLocalDate()));
        assertEquals(180, night.getDeep());
        assertEquals(120, night.getLight());
        List<SportBean> sports = rows(new SportBean());
        assertEquals(1, sports.size());
        assertEquals(1500, sports.get(0).getStep());
        assertEquals(1.1f, sports.get(0).getDistance(), 0.001);
        assertEquals(70f, sports.get(0).getCalories(), 0.001);
        // One row for each hour, holding the hour's sum; the day's totals show on Today.
        List<StepBean> steps = rows(new StepBean());
        // Live rows are removed so that only history rows are counted.
        steps.removeIf(r -> !r.isHistory());
        assertEquals(2, steps.size());
        assertTrue(steps.stream().anyMatch(r -> r.getStep() == 150 && r.getHour() == 9));
        assertEquals(3, app.core.main.util.PreferenceStore.INSTANCE.getInt("fit_cloud_lcd", 0));
        assertEquals("1.2.0", app.core.main.util.PreferenceStore.INSTANCE.getString("fit_cloud_raw_version", ""));
        // A fresh launcher start shows the stored day totals as the first two Today values.
        assertEquals(List.of("4200", "74"), todayValues(com.dradanor.orunningplus.Launcher.start(null)).subList(0, 2));
    }
}
