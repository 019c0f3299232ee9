/*
 * Wraps the bytes of one frame for the CommandQueue to send.
 */
package app.bluetooth.ble;

/** One frame on its way to the watch. */
public class Command {
    public final byte[] data;

    public Command(byte[] data) {
        this.data = data;
    }
}
