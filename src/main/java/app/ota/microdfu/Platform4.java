package app.ota.microdfu;

/**
 * Platform 4: its flash is erased before the update.
 */
public class Platform4 implements PlatformStrategy {
}
