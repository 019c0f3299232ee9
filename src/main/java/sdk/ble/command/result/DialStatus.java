/*
 * Set from the first two bytes of group 0x0A command 1's reply; nonzero means true.
 */
package sdk.ble.command.result;

/** Whether a watch holds several dials and takes custom backgrounds. */
public class DialStatus {
    public boolean multiDialSupported;
    public boolean customBackgroundSupported;
}
