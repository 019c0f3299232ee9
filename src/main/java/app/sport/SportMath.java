/*
 * Computes pace as seconds divided by kilometres, so 1500 s over 5 km gives 300.
 */
package app.sport;

/** Figures of a sport. */
public final class SportMath {
    /** Seconds a kilometre; 0 without distance. */
    public static double calculatePace(int seconds, double kilometres) {
        return kilometres > 0 ? seconds / kilometres : 0;
    }
}
