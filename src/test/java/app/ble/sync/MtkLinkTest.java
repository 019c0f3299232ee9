/*
 * Starts the MTK link through the app for a stored watch and checks what crosses it against
 * MtkWatch, with PhoneGattServers shadows capturing the phone-side GATT servers. setUp clears
 * every static singleton the link uses, two BluetoothHelper fields and the recorded servers, so
 * each test builds the link from nothing. connect then stores the watch, waits for the wearable
 * manager to connect, links the watch and waits for the helper. The tests cover the music remote,
 * watch app install and uninstall, find-my-phone vibration, time and time-format GATT reads and
 * notifications, battery and steps, and pedometer packet parsing.
 */
package app.ble.sync;

import static app.ble.sync.WatchManagerTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;

import com.mediatek.leprofiles.BleGattUuid;
import com.mediatek.leprofiles.LocalBluetoothLEManager;
import com.mediatek.leprofiles.bas.BatteryLevelClient;
import com.mediatek.leprofiles.pdms.PedometerClient;
import com.mediatek.wearable.VxpControllerChangeListener;
import com.mediatek.wearable.VxpInstallController;
import com.valbelia.bluetooth.BluetoothHelper;
import com.valbelia.bluetooth.ExcdController;
import com.valbelia.bluetooth.PacketRequest;
import com.valbelia.bluetooth.pkt.mtk.PedometerPacket;
import com.valbelia.bluetooth.pkt.mtk.RetSetPacket10;
import com.valbelia.bluetooth.pkt.mtk.WeatherPacket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.MtkWatch;
import standin.PhoneGattServers;

/** The MTK link that the app starts for a stored 2503 watch, with the stand-in MTK watch. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneGattServers.Manager.class, PhoneGattServers.Server.class})
public class MtkLinkTest {
    private final BluetoothHelper helper = BluetoothHelper.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WatchManagerTest.resetApp();
        // Every media source gets an empty MediaInfo, so the shadow MediaPlayer accepts whatever
        // source the link plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Each test is a new Application, as a new process would be: the link's singletons start again.
        for (Class<?> type : new Class<?>[]{com.mediatek.wearable.WearableManager.class, com.mediatek.wearableProfiles.WearableClientProfileManager.class,
                com.mediatek.wearableProfiles.GattRequestManager.class, LocalBluetoothLEManager.class, BatteryLevelClient.class, PedometerClient.class,
                com.mediatek.leprofiles.timeformat.TimeFormatGattServer.class, com.mediatek.leprofiles.tip.CtsGattServerProxy.class,
                com.mediatek.leprofiles.fmppxp.FmpGattServerProxy.class, com.mediatek.leprofiles.fmppxp.FmpServerCore.class,
                com.mediatek.ctrl.music.RemoteMusicController.class, VxpInstallController.class, ExcdController.class}) {
            // Only static, non-final fields named instance, INSTANCE, sInstance or sSelf are
            // nulled, so the next getInstance builds a fresh object.
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !java.lang.reflect.Modifier.isFinal(field.getModifiers())
                        && field.getName().matches("instance|INSTANCE|sInstance|sSelf")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The helper singleton outlives each test, so its wearableListener and device fields are
        // nulled too.
        for (String name : new String[]{"wearableListener", "device"}) {
            java.lang.reflect.Field field = BluetoothHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(helper, null);
        }
        // servers is static in the shadow, so servers registered by an earlier test are dropped.
        PhoneGattServers.servers.clear();
    }

    private MtkWatch connect(String address) throws Exception {
        MtkWatch watch = new MtkWatch(address, "MTK-1");
        WatchManagerTest.storeAndFind(watch, "DEVICE_2503");
        // The link comes up in two stages: the wearable manager must reach connect state 1 before
        // the watch is linked, and then the helper must reach state 3 with the watch connected.
        waitFor(() -> com.mediatek.wearable.WearableManager.getInstance().getConnectState() == 1);
        watch.link();
        waitFor(() -> helper.getState() == 3 && watch.connected);
        return watch;
    }

    @Test
    public void linkConnectsAndTheMusicRemoteAnswersTheWatch() throws Exception {
        MtkWatch watch = connect("22:33:44:55:66:01");
        assertTrue(DeviceManager.holder().isConnected());
        // The track broadcast and the volume of 7 set what the watch's query is answered with.
        context.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Song A").putExtra("playing", true));
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Of the four commands, the "9 1" one is answered with the track and volume, and the other
        // three become media key presses.
        watch.send("mtk_msctrl msctrl_apk 0 0 9 1");
        watch.send("mtk_msctrl msctrl_apk 0 0 3 0");
        watch.send("mtk_msctrl msctrl_apk 0 0 4 0");
        watch.send("mtk_msctrl msctrl_apk 0 0 8 0");
        // Each key press dispatches a down and an up event, so three keys give 6 events.
        waitFor(() -> shadowOf(audio).getDispatchedMediaKeyEvents().size() == 6);
        // The reply reaches the watch through its reader thread.
        waitFor(() -> watch.received.stream().anyMatch(m -> m.endsWith("9 1 00 31 6 Song A 30 1 1 32 1 7 FF")));
        // Keeping only ACTION_DOWN leaves one code per key, in the order the commands were sent.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT),
                shadowOf(audio).getDispatchedMediaKeyEvents().stream().filter(e -> e.getAction() == KeyEvent.ACTION_DOWN)
                        .map(KeyEvent::getKeyCode).collect(Collectors.toList()));
    }

    @Test
    public void watchAppInstallAndUninstallAnswerInOrder() throws Exception {
        MtkWatch watch = connect("22:33:44:55:66:02");
        // The watch answers the install with 42 and the uninstall with -1, in that order.
        watch.vxpReplies.addAll(Arrays.asList(42, -1));
        List<String> results = new ArrayList<>();
        // A dynamic proxy serves as the listener. hashCode and equals work by identity so the
        // controller can store and compare it, and every notifyVxp call is logged with its
        // arguments.
        VxpInstallController.addListener((VxpControllerChangeListener) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{VxpControllerChangeListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    if (method.getName().equals("equals")) return proxy == args[0];
                    if (method.getName().startsWith("notifyVxp")) results.add(method.getName() + " " + Arrays.toString(args));
                    return null;
                }));
        VxpInstallController.getInstance().sendVxpInstall("clock.vxp", new byte[]{1, 2, 3}, VxpInstallController.SMARTWATCH_VXP_TYPE_INSTALL);
        VxpInstallController.getInstance().sendVxpUnInstall("clock.vxp");
        waitFor(() -> results.size() == 2);
        assertEquals(Arrays.asList("notifyVxpInstallResult [clock.vxp, true, 42]", "notifyVxpUninstallResult [clock.vxp, true]"), results);
        assertFalse(watch.apps.containsKey("clock.vxp"));
        assertTrue(VxpInstallController.getInstance().isCTASupported());
    }

    @Test
    public void findMyPhoneRingsAndStops() throws Exception {
        MtkWatch watch = connect("22:33:44:55:66:03");
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Alert level 2 starts the vibration, and level 0 stops it at once.
        watch.writePhone(BleGattUuid.Service.IMMEDIATE_ALERT, BleGattUuid.Char.ALERT_LEVEL, (byte) 2);
        assertTrue(shadowOf(vibrator).isVibrating());
        watch.writePhone(BleGattUuid.Service.IMMEDIATE_ALERT, BleGattUuid.Char.ALERT_LEVEL, (byte) 0);
        assertFalse(shadowOf(vibrator).isVibrating());
        // After 1.5 s the first ring's 3 s timer would be halfway through; if it still ran, it
        // would cut the second ring short.
        Thread.sleep(1500);
        long second = System.nanoTime();
        watch.writePhone(BleGattUuid.Service.IMMEDIATE_ALERT, BleGattUuid.Char.ALERT_LEVEL, (byte) 2);
        // A second ring lasts its full 3 s, not the 1.5 s left of the first ring's timer, which was cancelled.
        waitFor(() -> !shadowOf(vibrator).isVibrating());
        // The bound is 2.9 s rather than 3 s to leave room for timing jitter.
        assertTrue(System.nanoTime() - second >= 2_900_000_000L);
    }

    @Test
    public void watchReadsTheTimeAndItsFormatAndHearsTheirChanges() throws Exception {
        MtkWatch watch = connect("22:33:44:55:66:04");
        // The current time is 10 bytes, with the year in bytes 0 and 1, low byte first.
        byte[] time = watch.readPhone(BleGattUuid.Service.CURRENT_TIME, BleGattUuid.Char.CURRENT_TIME);
        assertEquals(10, time.length);
        assertEquals(java.time.LocalDate.now().getYear(), (time[0] & 0xFF) | (time[1] & 0xFF) << 8);
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        context.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.TIME_12_24), null);
        // After switching to 12-hour, the format reads 0.
        assertArrayEquals(new byte[]{0}, watch.readPhone(BleGattUuid.Service.TIME_FORMAT_SERVICE, BleGattUuid.Char.TIME_FORMAT));
        watch.subscribePhone(BleGattUuid.Service.CURRENT_TIME, BleGattUuid.Char.CURRENT_TIME);
        watch.subscribePhone(BleGattUuid.Service.TIME_FORMAT_SERVICE, BleGattUuid.Char.TIME_FORMAT);
        // Notifications are cleared after subscribing so that only those caused by the changes
        // below are counted.
        PhoneGattServers.notifications.clear();
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        context.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.TIME_12_24), null);
        context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // The format change to 24-hour arrives first and reads 1; the current time, sent after the
        // time zone change, arrives second.
        waitFor(() -> PhoneGattServers.notifications.size() == 2);
        assertEquals(BleGattUuid.Char.TIME_FORMAT, PhoneGattServers.notifications.get(0)[0]);
        assertArrayEquals(new byte[]{1}, (byte[]) PhoneGattServers.notifications.get(0)[1]);
        assertEquals(BleGattUuid.Char.CURRENT_TIME, PhoneGattServers.notifications.get(1)[0]);
        assertEquals(5, ((byte[]) PhoneGattServers.notifications.get(1)[1])[9]);
    }

    @Test
    public void batteryAndStepsOfTheWatchReachTheStoreAndTheTodayPage() throws Exception {
        MtkWatch watch = connect("22:33:44:55:66:05");
        // The wait for the link's first pedometer command comes before the watch sends data, so
        // the command checked below is one the link sent on its own.
        waitFor(() -> !watch.pedometerCommands.isEmpty());
        watch.notifyBattery(64);
        watch.notifySteps(5432, 90, 400);
        waitFor(() -> DeviceManager.instance.device().getBattery() == 64);
        assertArrayEquals(new byte[]{0x0A, 0, 1, 0, 10, 0}, watch.pedometerCommands.get(0));
        // The steps the watch sent appear as the first value on the today page.
        assertEquals("5432", WatchManagerTest.todayValues(com.dradanor.orunningplus.Launcher.start(null)).get(0));
    }

    @Test
    public void pedometerPacketsParseAndMatchTheirRequest() throws Exception {
        MtkWatch watch = connect("22:33:44:55:66:06");
        // The watch answers the text SET,10 with RET,SET,10,1.
        watch.pedometerReplies.put("SET,10", "RET,SET,10,1");
        PacketRequest request = new PacketRequest("KCT_PEDOMETER kct_pedometer 0 0 12 SET,10,5");
        List<Object> replies = new ArrayList<>();
        request.callback = () -> replies.add(request.getReplyPacket());
        // The request goes through the ExcdController for the helper's controller, and its
        // callback reads the reply packet once it arrives.
        request.setHandler(ExcdController.getInstance(helper.getController()));
        request.dispatch();
        waitFor(() -> !replies.isEmpty());
        assertTrue(replies.get(0) instanceof RetSetPacket10);
        // Unrecognised text falls back to the base PedometerPacket class, while WEATHER text
        // becomes a WeatherPacket.
        assertEquals(PedometerPacket.class, PedometerPacket.PacketFactory.fromText("KCT_PEDOMETER kct_pedometer 0 0 5 NOPE,1").getClass());
        assertTrue(PedometerPacket.PacketFactory.fromText("KCT_PEDOMETER kct_pedometer 0 0 9 WEATHER;sunny") instanceof WeatherPacket);
    }
}
