/*
 * Stores one night of sleep for a FUNDO device and opens DetailsActivity on the sleep tab for the
 * sixth at noon through a sticky TodayDate event. It checks the day's totals, bed and wake times
 * and chart entries, then the empty result after another day is picked.
 */
package com.dradanor.orunningplus.function.details;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dradanor.fitness4kids.R;
import com.dradanor.orunningplus.bean.DeviceInfo;
import com.dradanor.orunningplus.bean.SleepBean;
import com.github.mikephil.charting.charts.PieChart;
import com.vicpin.krealmextensions.RealmExtensionsKt;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.main.event.BusEvent;
import app.main.core.data.HealthDataRecorder;

@RunWith(RobolectricTestRunner.class)
public class SleepDetailDayFragmentTest {

    private static Date at(int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(2024, Calendar.MARCH, day, hour, minute, 0);
        return cal.getTime();
    }

    private static String text(DetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sleepOfTheChosenDayIsShown() {
        RealmExtensionsKt.deleteAll(new SleepBean());
        RealmExtensionsKt.deleteAll(new DeviceInfo());
        DeviceInfo device = new DeviceInfo();
        device.setBleAddress("AA:BB:CC:DD:EE:01");
        device.setDeviceType("DEVICE_FUNDO");
        RealmExtensionsKt.save(device);
        // The 120 and 300 minutes are expected back as the deep and light times, and their sum,
        // 420 minutes, as the 07:00 total.
        HealthDataRecorder.Recorder.saveCurrSleep(at(6, 0, 0), 120, 300, 20);
        HealthDataRecorder.Recorder.saveSubSleep(at(6, 6, 30), 0, 20);
        HealthDataRecorder.Recorder.saveSubSleep(at(6, 3, 30), 1, 180);
        HealthDataRecorder.Recorder.saveSubSleep(at(6, 1, 30), 2, 120);
        // Sub-sleep records are saved in descending time order. The expected bed time 01:30 is the
        // earliest on the sixth and the wake time 06:30 the latest, while the 23:30 entry on the
        // fifth does not move the bed time.
        HealthDataRecorder.Recorder.saveSubSleep(at(5, 23, 30), 1, 120);

        EventBus.getDefault().postSticky(new BusEvent("TodayDate", at(6, 12, 0)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("TodayDataType", DetailsActivity.TYPE_SLEEP);
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();

        assertEquals("Sleep", text(activity, R.id.toolbar_title));
        assertEquals("07:00", text(activity, R.id.tv_sleep));
        assertEquals("87%", text(activity, R.id.tv_sleep_goal_proportion));
        assertEquals("01:30", text(activity, R.id.tv_bed_time));
        assertEquals("06:30", text(activity, R.id.tv_week_time));
        assertEquals("02 h 00 min", text(activity, R.id.tv_deep_time));
        assertEquals("05 h 00 min", text(activity, R.id.tv_light_time));
        PieChart chart = activity.findViewById(R.id.sleep_pic_chart);
        assertEquals(3, chart.getData().getDataSet().getEntries().size());
        // The third pie entry is 100 minus the 300 minutes as a share of the 1440-minute day: 300
        // / 1440 = 20.83 %, leaving about 79.17.
        assertEquals(100f - 300f / 1440 * 100, chart.getData().getDataSet().getEntries().get(2).getY(), 0.01f);

        android.view.ViewGroup picker = activity.findViewById(R.id.dsv_day);
        // The picker's first child selects a day with no records; the empty state formats the bed
        // time as "00 : 00", unlike the filled "01:30".
        picker.getChildAt(0).performClick();
        assertEquals("0 h 0 min", text(activity, R.id.tv_sleep));
        assertEquals("0%", text(activity, R.id.tv_sleep_goal_proportion));
        assertEquals("00 : 00", text(activity, R.id.tv_bed_time));
        // Sticky events stay on the default bus after the test, so they are removed here.
        EventBus.getDefault().removeAllStickyEvents();
    }
}
