/*
 * Filled by the dial id list command, one big-endian 4-byte id per slot.
 */
package sdk.ble.core.model;

/**
 * The ids of the dials a watch holds, slot by slot; 0 is an empty slot.
 */
public class DialIdList {
    public int[] dialIds;
}
