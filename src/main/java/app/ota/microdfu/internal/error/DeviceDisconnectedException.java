/*
 * Same message as its parent in the exception package, so a handler for either type catches it.
 */
package app.ota.microdfu.internal.error;

/**
 * The watch went away during an update.
 */
public class DeviceDisconnectedException extends app.ota.microdfu.internal.exception.DeviceDisconnectedException {
    public DeviceDisconnectedException(String message) {
        super(message);
    }
}
