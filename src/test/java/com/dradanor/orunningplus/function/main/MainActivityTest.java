/*
 * Exercises MainActivity through the launcher intent: which pages and menu items follow the stored
 * device type, the remote app-status check, the privacy, notification, firmware and warning
 * dialogs, permission and location handling on start, the Google Fit result, bus events and the
 * back key. The test registers itself on the default EventBus, so every BusEvent the app posts
 * during a test lands in events for assertions. setUp clears stored devices and users, so each
 * test starts with no device.
 */
package com.dradanor.orunningplus.function.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dradanor.fitness4kids.R;
import com.dradanor.orunningplus.Launcher;
import com.dradanor.orunningplus.OSportApplciation;
import com.dradanor.orunningplus.bean.DeviceInfo;
import com.dradanor.orunningplus.bean.FirmVersionBean;
import com.dradanor.orunningplus.bean.UserInfo;
import com.dradanor.orunningplus.function.main.settings.SettingsFragment;
import com.dradanor.orunningplus.function.main.todayCircle.TodayCircleFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;
import com.vicpin.krealmextensions.RealmExtensionsKt;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.main.event.BusEvent;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Filled by onEvent in posting order; tests read the last element as the most recent
     * announcement.
     */
    private final List<BusEvent> events = new ArrayList<>();
    private MainActivity activity;

    @Subscribe
    public void onEvent(BusEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        RealmExtensionsKt.deleteAll(new DeviceInfo());
        RealmExtensionsKt.deleteAll(new UserInfo());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Only the activity from the latest start() is held, and it is unregistered only while it
        // is still registered.
        if (activity != null && EventBus.getDefault().isRegistered(activity)) {
            EventBus.getDefault().unregister(activity);
        }
    }

    private MainActivity start() throws Exception {
        activity = (MainActivity) Launcher.start(null);
        return activity;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("osport", Context.MODE_PRIVATE);
    }

    /**
     * Saves a record with only the type set; tests call start() afterwards so that the new
     * activity reads it.
     */
    private static void storeDevice(String type) {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceType(type);
        RealmExtensionsKt.save(info);
    }

    private ViewPager pager() {
        return activity.findViewById(R.id.nsv_main);
    }

    private androidx.fragment.app.Fragment page(int position) {
        return ((androidx.fragment.app.FragmentPagerAdapter) pager().getAdapter()).getItem(position);
    }

    private BottomNavigationView menu() {
        return activity.findViewById(R.id.bnv_main);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesAndMenuFollowTheStoredDeviceType() throws Exception {
        start();
        // With no stored device there are four pages and menu item 1 is titled SportFragment;
        // selecting the settings item moves the pager to index 3.
        assertEquals(4, pager().getAdapter().getCount());
        assertEquals("SportFragment", menu().getMenu().getItem(1).getTitle().toString());
        menu().setSelectedItemId(R.id.menu_settings);
        assertEquals(3, pager().getCurrentItem());

        String[] types = {"DEVICE_FUNDO", "DEVICE_OPLAYER", "DEVICE_FITCLOUD", "DEVICE_CRP", "DEVICE_UET"};
        // Expected page counts per type are FUNDO 4; OPLAYER, FITCLOUD and CRP 5; UET 3. The menu
        // size must match the page count.
        int[] pages = {4, 5, 5, 5, 3};
        for (int i = 0; i < types.length; i++) {
            storeDevice(types[i]);
            start();
            assertEquals(types[i], pages[i], pager().getAdapter().getCount());
            assertEquals(types[i], pages[i], menu().getMenu().size());
            for (int item = 0; item < pages[i]; item++) {
                // Each menu item's title must equal the simple class name of the page at the same
                // position, which ties the menu order to the pager order.
                assertEquals(menu().getMenu().getItem(item).getTitle().toString(), page(item).getClass().getSimpleName());
            }
        }
        // The last stored type is DEVICE_UET, so the settings item is checked against its
        // three-page layout.
        menu().setSelectedItemId(R.id.menu_settings);
        assertTrue(page(pager().getCurrentItem()) instanceof SettingsFragment);
    }

    @Test
    public void remoteStatusZeroClosesTheApp() throws Exception {
        // A local HTTP server answers every path under /appstatus/ with status 0 and records the
        // paths asked for.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        List<String> asked = new ArrayList<>();
        server.createContext("/appstatus/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            byte[] body = "<app><status>0</status></app>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            start();
            // Up to 100 rounds of 50 ms real sleep, each followed by a main-looper idle, give the
            // request about 5 s to return and its result time to be delivered on the main thread.
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        // The app asks for a file named after its package with an .xml suffix.
        assertEquals("/appstatus/com.dradanor.fitness4kids.xml", asked.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyDialogTakesOkOnlyAfterTheTick() throws Exception {
        start();
        Dialog dialog = ShadowDialog.getShownDialogs().get(0);
        assertEquals("Privacy policy", text(dialog, R.id.tv_dialog_title));
        // Neither button closes the dialog while the box is unticked, and no policy version is
        // stored.
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        dialog.findViewById(R.id.btn_dialog_negtive).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(0f, prefs().getFloat("PP_VERSION", 0f), 0f);

        ((CheckBox) dialog.findViewById(R.id.cb_dialog)).setChecked(true);
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        // Once the box is ticked, OK closes the dialog and stores version 1 under PP_VERSION.
        assertEquals(1f, prefs().getFloat("PP_VERSION", 0f), 0f);

        // Clearing the shown-dialog list means the loop below inspects only dialogs from the
        // second start, and none of them may be the privacy policy.
        ShadowDialog.reset();
        start();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("Privacy policy".equals(text(shown, R.id.tv_dialog_title)));
        }
    }

    @Test
    public void grantedCallLogReachesTheBleService() throws Exception {
        OSportApplciation app = (OSportApplciation) RuntimeEnvironment.getApplication();
        start();
        // The application and its BLE service outlive the activity, so the second start, after
        // READ_CALL_LOG is granted, turns the flag on in the same service.
        assertFalse(app.getBleService().getCallPermissionGranted());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        start();
        assertTrue(app.getBleService().getCallPermissionGranted());
    }

    @Test
    public void notificationsOffAskForAccess() throws Exception {
        start();
        // With notifications enabled the first start shows exactly one dialog; reset clears it, so
        // the latest dialog afterwards comes from the second start.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.reset();
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationsEnabled(false);
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Notifications", text(dialog, R.id.tv_dialog_title));
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void resumeStoresTheLastLocationAndAnnouncesAuthorization() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // The network provider is enabled and given a last known fix at 52.5, 13.4, which start()
        // is expected to copy into the stored UserInfo.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.4);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        start();
        UserInfo info = RealmExtensionsKt.queryFirst(new UserInfo(), q -> kotlin.Unit.INSTANCE);
        assertEquals(52.5, info.getLatitude(), 0);
        assertEquals(13.4, info.getLongitude(), 0);
        List<String> types = new ArrayList<>();
        for (BusEvent e : events) {
            types.add(e.getType());
        }
        assertTrue(types.contains("authorize_complete"));
        // With no device stored, authorization is still announced, but no automatic firmware check
        // is.
        assertFalse(types.contains("FIRMWARE_CHECK_VERSION_AUTO"));
    }

    @Test
    public void googleFitResultIsStoredAndAnnounced() throws Exception {
        start();
        // onActivityResult is protected on Activity; reflection makes it callable, and invoke
        // still dispatches to MainActivity's override.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(activity, 1, Activity.RESULT_OK, null);
        assertTrue(prefs().getBoolean("GOOGLE_FIT_IS_OPEN", false));
        assertEquals("GOOGLEFIT_AUTHORIZE_SUCCESS", events.get(events.size() - 1).getType());
        result.invoke(activity, 1, Activity.RESULT_CANCELED, null);
        // Reading with a default of true ensures that false was actually written by the cancelled
        // result and is not just a missing key.
        assertFalse(prefs().getBoolean("GOOGLE_FIT_IS_OPEN", true));
        assertEquals("GOOGLEFIT_AUTHORIZE_FAILED", events.get(events.size() - 1).getType());
        assertEquals("Google Fit authorization failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventsChangeTheScreen() throws Exception {
        start();
        FirmVersionBean version = new FirmVersionBean();
        EventBus.getDefault().post(new BusEvent("FIRMWARE_NEW_VERSION_AVAILABLE", version));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Firmware", text(dialog, R.id.tv_dialog_title));
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        BusEvent jump = events.get(events.size() - 1);
        assertEquals("FIRMWARE_JUMP_DEVICEOTAMANAGERACTIVITY", jump.getType());
        // The jump event must carry the very bean from the announcement, not a copy.
        assertSame(version, jump.getData());

        // commit() writes synchronously, so the refresh posted next already sees TODAY_TYPE 1 and
        // puts TodayCircleFragment on page 0.
        prefs().edit().putInt("TODAY_TYPE", 1).commit();
        EventBus.getDefault().post(new BusEvent("MAIN_REFRESH_VIEW"));
        assertTrue(page(0) instanceof TodayCircleFragment);

        EventBus.getDefault().post(new BusEvent("BLUETOOTH_MESSAGE", "CONNECTION_FAILED_RESET"));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Warning", text(dialog, R.id.tv_dialog_title));
        assertFalse(dialog.findViewById(R.id.btn_dialog_negtive).isShown());

        storeDevice("DEVICE_OPLAYER");
        // A successful connection rebuilds the menu from the stored type, now DEVICE_OPLAYER, so
        // item 1 becomes StartSportFragment; the ECG event then switches it to HealthFragment.
        EventBus.getDefault().post(new BusEvent("BLUETOOTH_MESSAGE", "CONNECTION_SUCCESS"));
        assertEquals("StartSportFragment", menu().getMenu().getItem(1).getTitle().toString());

        EventBus.getDefault().post(new BusEvent("UPDATE_ECG_MAIN_VIEW"));
        assertEquals("HealthFragment", menu().getMenu().getItem(1).getTitle().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsGoesHome() throws Exception {
        start();
        // The clock does not advance between the two key-ups, so the second falls within the
        // two-second window; the first only shows a toast and starts nothing.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, null);
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, null);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
