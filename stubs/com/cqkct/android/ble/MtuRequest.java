/*
 * Stand-in for the MTU request of the BLE library fork (not served): mtuCallback hears the MTU the
 * link agreed.
 */
package com.cqkct.android.ble;

import com.cqkct.android.ble.callback.MtuCallback;

public class MtuRequest extends Request {
    final int mtu;
    public MtuCallback mtuCallback;

    MtuRequest(BleManager manager, int mtu) {
        super(manager);
        this.mtu = mtu;
    }
}
