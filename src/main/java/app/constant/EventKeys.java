/*
 * Holds the string key CAMERA, used as an event type.
 */
package app.constant;

/** Event types of the watch's camera remote. */
public final class EventKeys {
    public static final String CAMERA = "CAMERA";
}
