/*
 * Formats pace, distance and speed, converting from km when the stored CURR_UNIT preference is 1.
 * The unit is re-read on every call; any other value, including the default 0, keeps km.
 */
package app.common;

import com.dradanor.fitness4kids.R;
import com.dradanor.orunningplus.OSportApplciation;

import java.util.Locale;

import app.core.main.util.PreferenceStore;

/**
 * Texts of the sport values, in km or, with unit 1, in miles.
 */
public final class SportFormat {
    private static final float MILES_PER_KM = 0.6213712F;

    private SportFormat() {
    }

    private static boolean imperial() {
        return PreferenceStore.INSTANCE.getInt("CURR_UNIT", 0) == 1;
    }

    /** Seconds per km as m'ss", e.g. 400 gives 6'40". */
    public static String formatPace(float secondsPerKm) {
        // Pace is divided by the factor, since a mile takes longer: 400 s/km becomes round(643.7)
        // = 644 s, shown as 10'44".
        int seconds = Math.round(imperial() ? secondsPerKm / MILES_PER_KM : secondsPerKm);
        return String.format(Locale.US, "%d'%02d\"", seconds / 60, seconds % 60);
    }

    public static String formatDistance(float km) {
        // Two decimals with a dot separator; 10 km shows as 6.21 in miles.
        return String.format(Locale.US, "%.2f", imperial() ? km * MILES_PER_KM : km);
    }

    public static String formatSpeed(float kmPerHour) {
        return formatDistance(kmPerHour);
    }

    public static String distanceUnit() {
        return OSportApplciation.getContext().getString(imperial() ? R.string.imdistanceunit : R.string.kmdistanceunit);
    }

    public static String speedUnit() {
        return OSportApplciation.getContext().getString(imperial() ? R.string.mph : R.string.kmh);
    }
}
