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
import android.bluetooth.BluetoothAdapter;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.main.event.BusEvent;
import standin.FundoWatch;

@RunWith(RobolectricTestRunner.class)
public class WatchManagerTest {
    private final List<BusEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(BusEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        for (Object table : new Object[]{new DeviceInfo(), new StepBean(), new SleepBean(), new HeartRateBean(),
                new SportBean(), new BOBean(), new TempBean(), new RemindBean()}) {
            RealmExtensionsKt.c((io.realm.RealmObject) table);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BleConnectionManager.instance().release();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Runs the main looper, with time passing, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met");
    }

    private boolean posted(String type, Object data) {
        return events.stream().anyMatch(e -> e.getType().equals(type) && (data == null || data.equals(e.getData())));
    }

    private static void topActivity(Class<?> type) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, type);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void connectScreenListsTwoWatchesAndATapConnectsAndBindsOne() throws Exception {
        FundoWatch fundo = new FundoWatch("11:22:33:44:55:66", "FW-1", 0xFD01);
        fundo.pairing = true;
        FundoWatch oplayer = new FundoWatch("11:22:33:44:55:77", "OW-2", 0xFD02);
        topActivity(ConnectActivity.class);
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        fundo.advertise();
        oplayer.advertise();
        assertEquals(2, activity.getDeviceList().size());
        assertEquals("DEVICE_FUNDO", activity.getDeviceList().get(0).getDeviceType());
        assertEquals("DEVICE_OPLAYER", activity.getDeviceList().get(1).getDeviceType());

        RecyclerView list = activity.findViewById(R.id.rv_devices);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        waitFor(() -> posted("BLUETOOTH_MESSAGE", "CONNECTION_SUCCESS"));
        assertEquals(1, activity.getDeviceList().size());
        assertTrue(fundo.bound);
        assertEquals("DEVICE_FUNDO", DeviceManager.instance.device().getDeviceType());
        assertTrue(DeviceManager.holder() instanceof WatchManager);
        assertTrue(DeviceManager.holder().isConnected());
        // The init queue: version and platform stored, settings read back.
        waitFor(() -> "1.0.0".equals(DeviceManager.instance.device().getVersion()) && fundo.received.containsKey("22/1"));
        assertTrue(posted("FIRMWARE_CHECK_VERSION_AUTO", null));
    }
}
