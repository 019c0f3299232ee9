/*
 * Stand-in for a request with a timeout in the BLE library fork (not served): timeout in ms;
 * started is set once the request has started.
 */
package com.cqkct.android.ble;

public class TimeoutableRequest extends Request {
    public Object started;
    public long timeout;

    TimeoutableRequest(BleManager manager) {
        super(manager);
    }
}
