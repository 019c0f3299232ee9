/* Stand-in for the disconnect request of the BLE library fork (not served). */
package com.cqkct.android.ble;

public class DisconnectRequest extends TimeoutableRequest {
    DisconnectRequest(BleManager manager) {
        super(manager);
    }
}
