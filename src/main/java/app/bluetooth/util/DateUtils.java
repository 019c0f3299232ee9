/*
 * Static helpers that read, bound, format and parse dates through Calendar and SimpleDateFormat in
 * the device's default time zone. The field getters share one private method that builds a fresh
 * Calendar per call, and the day bounds build on getStartOfDay.
 */
package app.bluetooth.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the watch data.
 */
public final class DateUtils {
    private DateUtils() {
    }

    /** The calendar day as yyyyMMdd, so that two dates fall on one day when their keys are equal. */
    public static int dayKey(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH counts from 0, hence the +1: 7 March 2024 gives 2024*10000 + 3*100 + 7 =
        // 20240307, and keys also sort in date order.
        return cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH);
    }

    public static Date getStartOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date getEndOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getStartOfDay(date));
        // Adds one calendar day to midnight and steps back 1 ms, giving 23:59:59.999 of the same
        // day even on days shorter or longer than 24 hours.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MILLISECOND, -1);
        return cal.getTime();
    }

    public static String formatTime(long millis) {
        return formatDateTime(new Date(millis));
    }
    private static int field(Date date, int field) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(field);
    }

    public static int getYear(Date date) {
        return field(date, Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getMonth(Date date) {
        return field(date, Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return field(date, Calendar.DAY_OF_MONTH);
    }

    /** The week of the year. */
    public static int getWeek(Date date) {
        // The number follows the default locale's first weekday and its minimal days of the first
        // week.
        return field(date, Calendar.WEEK_OF_YEAR);
    }

    /** 1 is Sunday, 7 Saturday. */
    public static int getDayOfWeek(Date date) {
        return field(date, Calendar.DAY_OF_WEEK);
    }

    public static int getHour(Date date) {
        return field(date, Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date date) {
        return field(date, Calendar.MINUTE);
    }

    public static int getSecond(Date date) {
        return field(date, Calendar.SECOND);
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter per call, since SimpleDateFormat keeps mutable state and cannot be
        // shared across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDateTime(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    /** "2024-3-7" becomes "2024-03-07". */
    public static String normalizeDate(String date) {
        // Each part is trimmed and parsed, so "2024 - 3 - 7" also works; fewer than three parts or
        // a non-number throws.
        String[] parts = date.split("-");
        return String.format(Locale.US, "%04d-%02d-%02d", Integer.parseInt(parts[0].trim()),
                Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
    }

    /** The start of the date's day. */
    public static Date normalizeDate(Date date) {
        return getStartOfDay(date);
    }

    /** Null when the text does not match the pattern. */
    public static Date parseDate(String text, String pattern) {
        try {
            // Parsing starts at the text's beginning and may stop before its end, so trailing text
            // after a match still yields a date.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (java.text.ParseException e) {
            return null;
        }
    }
}
