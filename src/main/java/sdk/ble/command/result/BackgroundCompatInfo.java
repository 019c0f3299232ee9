/*
 * Filled from group 0x0A command 3: two big-endian 16-bit values.
 */
package sdk.ble.command.result;

/** The background size a watch takes. */
public class BackgroundCompatInfo {
    public int width;
    public int height;
}
