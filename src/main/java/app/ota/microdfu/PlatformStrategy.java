package app.ota.microdfu;

/**
 * The hardware platform of a watch, as its update is run.
 */
public interface PlatformStrategy {
}
