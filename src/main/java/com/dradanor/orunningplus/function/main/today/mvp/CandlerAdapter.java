/*
 * Binds each Date in a list to an item_candler row, filling in the day of the month, a localized
 * short weekday name and a localized short month name. On every bind, convert rebuilds both name
 * arrays from string resources and indexes them with DateUtils values shifted down by one.
 */
package com.dradanor.orunningplus.function.main.today.mvp;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dradanor.fitness4kids.R;

import app.bluetooth.util.DateUtils;
import app.core.main.util.ResourceHelper;

import java.util.Date;

public final class CandlerAdapter extends BaseQuickAdapter<Date, BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder helper, Date item) {
        ResourceHelper res = ResourceHelper.INSTANCE;
        // The weekday names start with Sunday, so a DateUtils day-of-week value of 1 maps to
        // Sunday and 7 maps to Saturday.
        String[] strWeeks = new String[]{res.getString(R.string.reminders_repeat_sun),
                res.getString(R.string.reminders_repeat_mon), res.getString(R.string.reminders_repeat_tue),
                res.getString(R.string.reminders_repeat_wed), res.getString(R.string.reminders_repeat_thu),
                res.getString(R.string.reminders_repeat_fri), res.getString(R.string.reminders_repeat_sat)};
        String[] strMonths = new String[]{res.getString(R.string.shortjanuary), res.getString(R.string.shortfebruary),
                res.getString(R.string.shortmarch), res.getString(R.string.shortapril), res.getString(R.string.shortmay),
                res.getString(R.string.shortjune), res.getString(R.string.shortjuly),
                res.getString(R.string.shortaugust), res.getString(R.string.shortseptember),
                res.getString(R.string.shortoctober), res.getString(R.string.shortnovember),
                res.getString(R.string.shortdecember)};

        if (helper != null) {
            helper.setText(R.id.tv_day, String.valueOf(DateUtils.getDay(item)));
        }
        if (helper != null) {
            // A weekday value of 1 gives index 0 (Sunday) and 7 gives index 6 (Saturday); a value
            // of 0 or 8 would throw ArrayIndexOutOfBoundsException.
            helper.setText(R.id.tv_week, strWeeks[DateUtils.getDayOfWeek(item) - 1]);
        }
        if (helper != null) {
            // A month of 3 gives index 2, which is the short March string; only months 1 to 12
            // index the array safely.
            helper.setText(R.id.tv_month, strMonths[DateUtils.getMonth(item) - 1]);
        }

    }

    public CandlerAdapter() {
        // The base adapter inflates this layout for every row and passes it to convert.
        super(R.layout.item_candler);
    }
}
