/*
 * A checked exception that carries only a message; the error package's class of the same name
 * extends it.
 */
package app.ota.microdfu.internal.exception;

/**
 * The watch went away during an update.
 */
public class DeviceDisconnectedException extends Exception {
    public DeviceDisconnectedException(String message) {
        super(message);
    }
}
