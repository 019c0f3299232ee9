/*
 * Decides a watch feature from its platform code: any code but the exact string "0", null
 * included, has heart rate.
 */
package app.util;

/** What a watch platform supports. */
public final class PlatformHelper {
    /** Platform code 0 has no heart-rate sensor. */
    public static boolean isSupportHeartRate(String platformCode) {
        return !"0".equals(platformCode);
    }
}
