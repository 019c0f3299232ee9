/*
 * Takes interval, latency and timeout arguments; the class stores no fields.
 */
package app.ble.gatt.util;

public class ConnectParams {
    public ConnectParams(int interval, int latency, int timeout) {
    }
}
