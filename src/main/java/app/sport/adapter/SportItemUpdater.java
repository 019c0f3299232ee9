/*
 * Switches a sport list row between a calories display and a distance display. The Boolean passed
 * to invoke picks the mode: true hides the pace and kcal views, writes the bound SportBean's
 * calories into tv_sport_distance and puts the calories unit beside it. False shows those views
 * again and writes the distance instead, converted to miles when CURR_UNIT is 1. Each view
 * reference may be null, and a null one is simply skipped.
 */
package app.sport.adapter;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.dradanor.fitness4kids.R;
import com.dradanor.orunningplus.OSportApplciation;
import com.dradanor.orunningplus.bean.SportBean;
import com.dradanor.orunningplus.view.them.ThemeTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import app.core.main.util.PreferenceStore;
import app.util.AppHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Kotlin one-argument function object, so it can be passed wherever a (Boolean) -> Unit callback
 * is expected.
 */
public final class SportItemUpdater extends Lambda implements Function1 {
    public final ThemeTextView tvPace;
    public final ThemeTextView tvKcal;
    public final SportBean sport;
    public final ThemeTextView tvKm;
    public final BaseViewHolder helper;
    public final SportBean item;

    /**
     * Both branches write to the same tv_sport_distance cell, so the latest call decides whether
     * that cell shows calories or distance.
     */
    public final void updateViews(boolean isCalorie) {
        if (isCalorie) {
            TextView view = this.tvPace;
            if (view != null) {
                view.setVisibility(INVISIBLE);
            }

            view = this.tvKcal;
            if (view != null) {
                view.setVisibility(INVISIBLE);
            }

            BaseViewHolder holder = this.helper;
            if (holder != null) {
                float calories = this.sport.getCalories();
                // The symbols set right after force '.' as the separator in every locale, so
                // calories 3.456 prints as "3.46" and never with a comma.
                DecimalFormat format = AppHelper.createDecimalFormat("0.00", "formart", "0.00");
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                format.setDecimalFormatSymbols(symbols);
                String text = format.format(calories);
                holder.setText(R.id.tv_sport_distance, text);
            }

            ThemeTextView kmView = this.tvKm;
            if (kmView != null) {
                AppHelper.setStringResourceText(OSportApplciation.Companion, R.string.caloriesunit,
                        "getContext().resources.getString(id)", kmView);
            }
        } else {
            TextView view = this.tvPace;
            if (view != null) {
                view.setVisibility(VISIBLE);
            }

            view = this.tvKcal;
            if (view != null) {
                view.setVisibility(VISIBLE);
            }

            float distance = this.sport.getDistance();
            String unit = AppHelper.getStringResource(OSportApplciation.Companion, R.string.kmdistanceunit,
                    "getContext().resources.getString(id)");
            // CURR_UNIT 1 selects imperial units: 5 km becomes 5 × 0.6213712 = 3.106856 miles,
            // printed "3.11" with the imperial unit string.
            if (PreferenceStore.INSTANCE.getInt("CURR_UNIT", 0) == 1) {
                distance *= 0.6213712F;
                unit = AppHelper.getStringResource(OSportApplciation.Companion, R.string.imdistanceunit,
                        "getContext().resources.getString(id)");
            }

            BaseViewHolder holder = this.helper;
            if (holder != null) {
                DecimalFormat format = AppHelper.createDecimalFormat("0.00", "formart", "0.00");
                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                symbols.setDecimalSeparator('.');
                format.setDecimalFormatSymbols(symbols);
                String text = format.format(distance);
                holder.setText(R.id.tv_sport_distance, text);
            }

            view = this.tvKm;
            if (view != null) {
                view.setText(unit);
            }
        }
    }

    @Override
    public Object invoke(Object isCalorie) {
        // The argument must be a non-null Boolean; another type fails the cast, and null fails on
        // unboxing with an exception.
        this.updateViews((Boolean) isCalorie);
        return Unit.INSTANCE;
    }

    public SportItemUpdater(ThemeTextView tvPace, ThemeTextView tvKcal, SportBean sport, ThemeTextView tvKm, BaseViewHolder helper, SportBean item) {
        // Arity 1 for Kotlin's Lambda base, matching the single argument that invoke takes.
        super(1);
        this.tvPace = tvPace;
        this.tvKcal = tvKcal;
        this.sport = sport;
        this.tvKm = tvKm;
        this.helper = helper;
        this.item = item;
    }
}
