/*
 * Set from group 1 command 1: true when the first reply byte is nonzero.
 */
package sdk.ble.command.result;

/** The firmware's features. */
public class FirmwareInfo {
    public boolean customClockDialSupported;
}
