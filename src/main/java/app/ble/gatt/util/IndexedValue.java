/*
 * Keeps only the offset, as index; the data argument is not stored.
 */
package app.ble.gatt.util;

public class IndexedValue {
    public IndexedValue(int data, int dataOffset) {
        this.index = dataOffset;
    }
    public int index;
}
