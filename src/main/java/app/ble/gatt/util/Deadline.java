/*
 * Built from a single int deadline argument; the class stores no state.
 */
package app.ble.gatt.util;

public class Deadline {

    public Deadline(int deadline) {
    }
}
