/*
 * Robolectric tests of HealthDataRecorder.Recorder, which stores device readings as Realm beans
 * and announces current values on the EventBus. Before each test, every bean table is emptied and
 * a single DeviceInfo is saved, whose address current records are expected to carry. The test
 * instance also registers on the default bus, so the BusEvents posted by saves are collected in a
 * list. The helpers read back every row of a bean type and build local times in one fixed month.
 * The tests check which repeated saves are dropped, how week and address fields are filled, and
 * how sport track points are turned into distance and pace.
 */
package app.main.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dradanor.orunningplus.bean.BOBean;
import com.dradanor.orunningplus.bean.DeviceInfo;
import com.dradanor.orunningplus.bean.GpsBean;
import com.dradanor.orunningplus.bean.HeartRateBean;
import com.dradanor.orunningplus.bean.SleepBean;
import com.dradanor.orunningplus.bean.SportBean;
import com.dradanor.orunningplus.bean.StepBean;
import com.dradanor.orunningplus.bean.TempBean;
import com.vicpin.krealmextensions.RealmExtensionsKt;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.main.event.BusEvent;

@RunWith(RobolectricTestRunner.class)
public class HealthDataRecorderTest {
    private static final HealthDataRecorder.Recorder STORE = HealthDataRecorder.Recorder;
    private final java.util.ArrayList<BusEvent> events = new java.util.ArrayList<>();

    @Subscribe
    public void onEvent(BusEvent event) {
        events.add(event);
    }

    private static <T extends io.realm.RealmObject> List<T> all(T bean) {
        // The query block adds no condition, so every stored row of the bean's type is returned.
        return RealmExtensionsKt.query(bean, q -> Unit.INSTANCE);
    }

    /**
     * Seconds and milliseconds are zeroed, so two calls with the same arguments give equal dates;
     * the duplicate checks depend on this.
     */
    private static Date at(int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(2024, Calendar.MARCH, day, hour, minute, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    @Before
    public void setUp() {
        // Every bean type the tests count is cleared, so each test starts from empty tables.
        for (io.realm.RealmObject bean : Arrays.asList(new DeviceInfo(), new BOBean(), new HeartRateBean(), new StepBean(),
                new TempBean(), new SleepBean(), new SportBean(), new GpsBean())) {
            RealmExtensionsKt.deleteAll(bean);
        }
        // Current-value saves are expected to tag records with this device's address.
        DeviceInfo device = new DeviceInfo();
        device.setBleAddress("AA:BB:CC:DD:EE:01");
        RealmExtensionsKt.save(device);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without unregistering, the default bus would keep this instance and go on delivering
        // events to it in later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void currentValuesAreStoredOnceAndAnnounced() {
        // A repeated equal BO value is stored once and a BO of 0 is not stored. Heart rate 72, 72,
        // 80 gives two rows. Two step saves on the same day leave one row holding the later total
        // of 1500.
        STORE.saveCurrBO(97);
        STORE.saveCurrBO(97);
        STORE.saveCurrBO(0);
        STORE.saveCurrHeartRate(72);
        STORE.saveCurrHeartRate(72);
        STORE.saveCurrHeartRate(80);
        STORE.saveCurrTemp(36.5f);
        STORE.saveCurrStep(at(5, 10, 0), 1000, 0.7f, 40f);
        STORE.saveCurrStep(at(5, 12, 0), 1500, 1.1f, 60f);
        assertEquals(1, all(new BOBean()).size());
        assertEquals(2, all(new HeartRateBean()).size());
        assertEquals(1, all(new TempBean()).size());
        List<StepBean> steps = all(new StepBean());
        assertEquals(1, steps.size());
        assertEquals(1500, steps.get(0).getStep());
        assertEquals("AA:BB:CC:DD:EE:01", steps.get(0).getMacAddress());
        // The reduce keeps the right-hand item, so this picks the last heart-rate event, which
        // must carry 80.
        assertEquals(80, events.stream().filter(e -> e.getType().equals("UPDATE_TYPE_HR")).reduce((a, b) -> b).get().getData());
    }

    @Test
    public void historyValuesAreStoredOnce() {
        // History saves drop a repeat of the same value at the same time. Heart rates 70 and 71 at
        // the same time are both kept, which gives two rows.
        STORE.saveHistoryBO(95, at(4, 8, 0));
        STORE.saveHistoryBO(95, at(4, 8, 0));
        STORE.saveHistoryHeartRate(70, at(4, 8, 0));
        STORE.saveHistoryHeartRate(70, at(4, 8, 0));
        STORE.saveHistoryHeartRate(71, at(4, 8, 0));
        STORE.saveHistoryTemp(36.6f, at(4, 8, 0));
        STORE.saveHistoryTemp(36.6f, at(4, 8, 0));
        STORE.saveHistoryStep(at(4, 9, 0), 300, 0.2f, 10f);
        STORE.saveHistoryStep(at(4, 9, 0), 300, 0.2f, 10f);
        assertEquals(1, all(new BOBean()).size());
        assertEquals(2, all(new HeartRateBean()).size());
        assertEquals(1, all(new TempBean()).size());
        assertEquals(1, all(new StepBean()).size());
    }

    @Test
    public void recordsOfAnotherDeviceKeepTheirAddressAndWeek() {
        // The address passed in is stored rather than the saved device's address, and repeating
        // the same hour record leaves one row.
        STORE.saveHourStepRecord("CC:DD", 10, 2024, 3, 4, 9, 300, 0.2f, 10f);
        STORE.saveHourStepRecord("CC:DD", 10, 2024, 3, 4, 9, 300, 0.2f, 10f);
        assertEquals(1, all(new StepBean()).size());
        assertEquals("CC:DD", all(new StepBean()).get(0).getMacAddress());

        STORE.saveMultiSport("CC:DD", 2024, 3, 4, 9, 0, 0, 1, 600L, 800, 0.6f, 30f, 150, 90, 120,
                null, null, null, null, null, null, null, null, null, null, 2);
        STORE.saveMultiSport("CC:DD", 2024, 3, 4, 9, 0, 0, 1, 600L, 800, 0.6f, 30f, 150, 90, 120,
                null, null, null, null, null, null, null, null, null, null, 2);
        List<SportBean> sports = all(new SportBean());
        assertEquals(1, sports.size());
        assertEquals("CC:DD", sports.get(0).getMacAddress());
        // The week is derived from the record's own date through DateUtils.getWeek, not from the
        // current time.
        assertEquals(app.bluetooth.util.DateUtils.getWeek(at(4, 9, 0)), sports.get(0).getWeek());

        STORE.saveSubSleepRecord("CC:DD", 2024, 3, 4, 1, 0, 2, 60);
        assertEquals(app.bluetooth.util.DateUtils.getWeek(at(4, 1, 0)), all(new SleepBean()).get(0).getWeek());
    }

    @Test
    public void sleepIsReadBackByDay() {
        STORE.saveCurrSleep(at(6, 0, 0), 120, 300, 20);
        // A second summary for the same day is ignored, so deep stays 120.
        STORE.saveCurrSleep(at(6, 0, 0), 1, 1, 1);
        STORE.saveSubSleep(at(6, 6, 0), 1, 60);
        // Sub-sleep entries are kept once per start time whatever their type, so the two at 6:00
        // count as one and the day has two entries.
        STORE.saveSubSleep(at(6, 6, 0), 3, 60);
        STORE.saveSubSleep(at(6, 1, 0), 2, 120);
        assertEquals(120, STORE.getCurrSleep(at(6, 12, 0)).getDeep());
        assertEquals(2, STORE.getHistorySleep(at(6, 12, 0)).size());
        // A day with no summary gives null.
        assertNull(STORE.getCurrSleep(at(7, 12, 0)));
    }

    @Test
    public void sportWithTrackPointsSavesPaceAndDistance() {
        // The second and third points share a timestamp, and 0.0018 degrees of latitude is about
        // 200 m. Only two points are stored, and the second holds about 200 m total distance.
        List<Object> points = Arrays.asList(
                "2024|3|4|9|0|0|0|52.5000|13.4000",
                "2024|3|4|9|1|0|100|52.5018|13.4000",
                "2024|3|4|9|1|0|120|52.5036|13.4000");
        STORE.saveSport(at(4, 9, 0), 1, 60L, 100, 8f, 0.2f, 150, 90, 120,
                null, null, null, null, null, null, null, null, null, points, 2);
        SportBean sport = all(new SportBean()).get(0);
        assertEquals(8f, sport.getCalories(), 0f);
        assertEquals(0.2f, sport.getDistance(), 0f);
        List<GpsBean> track = all(new GpsBean());
        assertEquals(2, track.size());
        // Track points are linked to the sport row through its id.
        assertEquals(sport.getId(), track.get(1).getSportId());
        assertEquals(200, (int) track.get(1).getDistance());
        // In mode 1, pace is seconds per km: 200 m in 60 s gives 300. The tolerance allows for the
        // degree-to-metre rounding.
        assertTrue(Math.abs(track.get(1).getPace() - 300) <= 2);

        // A speed mode skips the point in the same second too: 200 m in 60 s is 12 km/h.
        RealmExtensionsKt.deleteAll(new GpsBean());
        STORE.saveSport(at(5, 9, 0), 2, 60L, 100, 8f, 0.2f, 150, 90, 120,
                null, null, null, null, null, null, null, null, null, points, 2);
        track = all(new GpsBean());
        assertEquals(2, track.size());
        assertEquals(12, (int) track.get(1).getPace());
    }
}
