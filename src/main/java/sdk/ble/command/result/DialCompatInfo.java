/*
 * Filled from group 0x0A command 2; maxDialCount is the fifth byte, unsigned.
 */
package sdk.ble.command.result;

/** The dial size a watch takes, and how many dials it holds. */
public class DialCompatInfo {
    public int width;
    public int height;
    public int maxDialCount;
}
