/*
 * Returns the phone's default locale, read anew on each call.
 */
package app.util;

import java.util.Locale;

/** The phone's locale, which picks the watch's language. */
public final class TimeHelper {
    public static Locale getTimeZone() {
        return Locale.getDefault();
    }
}
