/*
 * These Robolectric tests drive the first two pages of the main screen's ViewPager. Each test
 * seeds Realm (and HealthDataRecorder), launches the app with Launcher.start and pulls a page's
 * RecyclerView through page(). It then clicks rows through tap(), which reads the Intent each
 * click started from the activity's shadow. The tests also check the sticky BusEvent that the
 * click left on the default EventBus. setUp and tearDown reset the state the tests share, so
 * counts and sticky events come only from the running test.
 */
package com.dradanor.orunningplus.function.main.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dradanor.fitness4kids.R;
import com.dradanor.orunningplus.Launcher;
import com.dradanor.orunningplus.bean.DeviceInfo;
import com.dradanor.orunningplus.bean.ECGBean;
import com.dradanor.orunningplus.bean.SportBean;
import com.dradanor.orunningplus.function.details.DetailsActivity;
import com.dradanor.orunningplus.function.details.bpDeatails.BPDetailsActivity;
import com.dradanor.orunningplus.function.details.sportDetails.SportDetailsActivity;
import com.dradanor.orunningplus.function.details.tempDeatails.TempDetailsActivity;
import com.dradanor.orunningplus.function.ecg.HrvActivity;
import com.dradanor.osportplus.function.bloodoxygen.BloodOxygenActivity;
import com.vicpin.krealmextensions.RealmExtensionsKt;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.main.event.BusEvent;
import app.main.core.data.HealthDataRecorder;

@RunWith(RobolectricTestRunner.class)
public class TodayAndSportPagesTest {
    /**
     * Activity returned by Launcher.start; each test sets it before calling page() or tap(), which
     * both read it.
     */
    private Activity main;

    /**
     * All fields except id and model are fixed, and the MAC matches the DeviceInfo saved in setUp.
     * The default sport page lists the model-1 beans, and choosing the first mode lists the
     * model-0 ones. Distance 2.5 is what later shows as "2.50 km", or "1.55 mi" after the unit
     * switch (2.5 × 0.6214 ≈ 1.55).
     */
    private static SportBean sport(int id, int model) {
        SportBean bean = new SportBean();
        bean.setId(id);
        bean.setModel(model);
        bean.setDate(new Date());
        bean.setMacAddress("AA:BB:CC:DD:EE:01");
        bean.setDistance(2.5f);
        bean.setCalories(150f);
        bean.setSportTime(900L);
        Date now = new Date();
        // Year, month and day are split from the current date, so each bean belongs to the same
        // calendar day as its Date field.
        bean.setYear(app.bluetooth.util.DateUtils.getYear(now));
        bean.setMonth(app.bluetooth.util.DateUtils.getMonth(now));
        bean.setDay(app.bluetooth.util.DateUtils.getDay(now));
        return bean;
    }

    @Before
    public void setUp() {
        // Realm data outlives a single test. Emptying every model type keeps counts such as 8
        // today rows and 2 sport records independent of what other tests saved. Each new instance
        // only serves to name the type that deleteAll clears.
        for (io.realm.RealmObject bean : new io.realm.RealmObject[]{new DeviceInfo(), new SportBean(), new ECGBean(),
                new com.dradanor.orunningplus.bean.StepBean(), new com.dradanor.orunningplus.bean.SleepBean()}) {
            RealmExtensionsKt.deleteAll(bean);
        }
        // This address is the one set as the MAC on every SportBean and ECGBean the tests seed.
        DeviceInfo device = new DeviceInfo();
        device.setBleAddress("AA:BB:CC:DD:EE:01");
        RealmExtensionsKt.save(device);
    }

    @After
    public void tearDown() {
        // The default EventBus is a process-wide singleton whose sticky events survive between
        // tests. Clearing them keeps each getStickyEvent assertion reading only events posted in
        // the current test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * requireView throws IllegalStateException if the fragment has no view. This therefore works
     * only while the adapter's getItem hands back the instance the pager actually attached, not a
     * new, unattached fragment.
     */
    private RecyclerView page(int position, int list) throws Exception {
        ((ViewPager) main.findViewById(R.id.nsv_main)).setCurrentItem(position);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.nsv_main)).getAdapter();
        return adapter.getItem(position).requireView().findViewById(list);
    }

    /**
     * A RecyclerView binds no rows before measure and layout, so without the fixed 1000×4000
     * bounds findViewHolderForAdapterPosition returns null. getNextStartedActivity removes the
     * Intent from the shadow's queue, so each tap sees only what its own click started, and null
     * if nothing was started.
     */
    private Intent tap(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void todayItemsOpenTheirScreens() throws Exception {
        // The 4321 steps saved here are what row 0 must show in tv_today_value.
        HealthDataRecorder.Recorder.saveCurrStep(new Date(), 4321, 3f, 120f);
        HealthDataRecorder.Recorder.saveCurrHeartRate(70);
        HealthDataRecorder.Recorder.saveCurrSleep(new Date(), 100, 200, 10);
        SportBean sport = sport(1, 1);
        RealmExtensionsKt.save(sport);
        ECGBean ecg = new ECGBean("AA:BB:CC:DD:EE:01", new Date(), 42);
        RealmExtensionsKt.save(ecg);
        main = Launcher.start(null);
        RecyclerView today = page(0, R.id.rv_today);
        // Eight rows in total; screens below maps each one to the activity its click opens.
        assertEquals(8, today.getAdapter().getItemCount());
        today.measure(0, 0);
        today.layout(0, 0, 1000, 4000);
        assertEquals("4321", ((TextView) today.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_today_value)).getText().toString());

        // Rows 0, 1 and 3 all open DetailsActivity, so the class alone does not tell them apart;
        // the extras checked for row 3 below do.
        Class<?>[] screens = {DetailsActivity.class, DetailsActivity.class, SportDetailsActivity.class, DetailsActivity.class,
                TempDetailsActivity.class, BPDetailsActivity.class, BloodOxygenActivity.class, HrvActivity.class};
        int[] rows = {0, 1, 2, 3, 4, 5, 6, 7};
        for (int i = 0; i < rows.length; i++) {
            Intent intent = tap(today, rows[i]);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        // The last click in the loop was row 7 (HrvActivity). assertSame requires the event to
        // carry the very ECGBean object saved above, not an equal copy.
        assertSame(ecg, EventBus.getDefault().getStickyEvent(BusEvent.class).getData());

        // Row 3 is clicked again to inspect its extras: an int "TodayDataType" equal to
        // DetailsActivity.TYPE_SLEEP, plus a sticky event whose type is "TodayDate".
        Intent sleep = tap(today, 3);
        assertEquals(DetailsActivity.TYPE_SLEEP, sleep.getIntExtra("TodayDataType", 0));
        assertEquals("TodayDate", EventBus.getDefault().getStickyEvent(BusEvent.class).getType());
        Intent bp = tap(today, 5);
        // The blood-pressure row passes the day as a positive long under the "TodayDate" key.
        assertTrue(bp.getLongExtra("TodayDate", 0) > 0);
        // The returned Intent is not needed here; only the sticky event matters, and it must carry
        // the SportBean with id 1.
        tap(today, 2);
        assertEquals(sport.getId(), ((SportBean) EventBus.getDefault().getStickyEvent(BusEvent.class).getData()).getId());
    }

    @Test
    public void sportModeChooserReloadsTheRecords() throws Exception {
        // Two records with model 1 and one with model 0. The default list shows 2 items, so the
        // page starts on model 1.
        RealmExtensionsKt.save(sport(1, 1));
        RealmExtensionsKt.save(sport(2, 1));
        RealmExtensionsKt.save(sport(3, 0));
        main = Launcher.start(null);
        RecyclerView records = page(1, R.id.rv_sport);
        assertEquals(2, records.getAdapter().getItemCount());

        // modelDialog is read directly, which works because this test shares SportFragment's
        // package.
        SportFragment fragment = (SportFragment) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.nsv_main)).getAdapter()).getItem(1);
        fragment.requireView().findViewById(R.id.tv_sport_mode).performClick();
        assertTrue(fragment.modelDialog.isShowing());
        // The dialog's views live in its own window, not the activity's layout, so the list of
        // modes is found by searching the dialog's decor view.
        RecyclerView modes = findRecycler(fragment.modelDialog.getWindow().getDecorView());
        modes.measure(0, 0);
        modes.layout(0, 0, 1000, 1000);
        // Choosing mode row 0 must close the dialog, set the model type to 0, change the label to
        // "Walking" and reload the list down to the single model-0 record.
        modes.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(fragment.modelDialog.isShowing());
        assertEquals(0, fragment.getModelType());
        assertEquals("Walking", ((TextView) fragment.requireView().findViewById(R.id.tv_sport_mode)).getText().toString());
        assertEquals(1, records.getAdapter().getItemCount());

        records.measure(0, 0);
        records.layout(0, 0, 1000, 2000);
        TextView distance = records.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_sport_distance);
        TextView unit = records.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_sport_unit);
        assertEquals("2.50 km", distance.getText() + " " + unit.getText());
        // Clicking the unit label switches the row from distance to calories: 150f shows as
        // "150.00 kcal".
        unit.performClick();
        assertEquals("150.00 kcal", distance.getText() + " " + unit.getText());
        // commit writes synchronously, so the very next click already reads CURR_UNIT 1. The row
        // then shows 2.5 km as "1.55 mi".
        RuntimeEnvironment.getApplication().getSharedPreferences("osport", Context.MODE_PRIVATE).edit().putInt("CURR_UNIT", 1).commit();
        unit.performClick();
        assertEquals("1.55 mi", distance.getText() + " " + unit.getText());

        Intent details = tap(records, 0);
        assertEquals(SportDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The only record left after the mode change is the model-0 bean with id 3, and that is
        // what the sticky event carries.
        assertEquals(3, ((SportBean) EventBus.getDefault().getStickyEvent(BusEvent.class).getData()).getId());
    }

    /**
     * Depth-first search in pre-order. It returns the first RecyclerView met, the view itself
     * included, or null when the tree holds none.
     */
    private static RecyclerView findRecycler(android.view.View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
