/*
 * Goes back a fixed 24 hours from DateUtils.getStartOfDay(date), so any time on a day gives the
 * start of the day before.
 */
package app.util;

import java.util.Date;

import app.bluetooth.util.DateUtils;

/** Dates as the watch's history sync asks for them. */
public final class DateHelper {
    /** A night's sleep is asked for by the day before. */
    public static Date getSleepDate(Date date) {
        return new Date(DateUtils.getStartOfDay(date).getTime() - 24 * 3600 * 1000L);
    }
}
