/*
 * This Robolectric test checks how CandlerAdapter binds a date into its row. It builds the 15th of
 * each month of 2024, feeds the list through setNewData, and binds each position into a fresh
 * holder inflated under a FrameLayout. It then checks the month abbreviation, the day number and
 * one weekday label.
 */
package com.dradanor.orunningplus.function.main.today.mvp;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dradanor.fitness4kids.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CandlerAdapterTest {

    @Test
    public void everyMonthGetsItsLabel() {
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        List<Date> dates = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        for (int m = 0; m < 12; m++) {
            // Calendar months are zero-based, so m = 0 is January. Only the date is set, and the
            // time of day stays at the moment of getInstance.
            cal.set(2024, m, 15);
            dates.add(cal.getTime());
        }
        CandlerAdapter adapter = new CandlerAdapter();
        adapter.setNewData(dates);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int m = 0; m < 12; m++) {
            BaseViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, m);
            assertEquals(months[m], ((TextView) holder.getView(R.id.tv_month)).getText().toString());
            assertEquals("15", ((TextView) holder.getView(R.id.tv_day)).getText().toString());
        }
        // Position 8 is 15 September 2024. September 1 of that year falls on a Sunday, so the 15th
        // is a Sunday too, hence "Sun".
        BaseViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 8);
        assertEquals("Sun", ((TextView) holder.getView(R.id.tv_week)).getText().toString());
    }
}
